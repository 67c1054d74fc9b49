/*
 * Hosts one WebView that shows a bundled asset page named by an intent extra, a saved state, or a
 * URL from resources, and decides where each followed link goes. WebClient either lets the WebView
 * load a link or hands it to another app such as the dialer, mail, maps, store, video or the
 * browser. It records the last routed URL in lastUrl so a later about:blank can replay it. Page
 * start, finish and error callbacks keep reloadUrl and the loading flag in step with the toolbar
 * refresh item, and offer a retry dialog. ChromeClient parks geolocation prompts in
 * locationCallback and locationOrigin until onRequestPermissionsResult answers them.
 */
package com.mivorio.dev711371.app839063;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Displays a web view with the URL from the application resources. This activity
 * can also show static content from the application's assets directory.
 */
public class Website624663 extends MivorioActivity {
	/**
	 * Requested together under request code 1; onRequestPermissionsResult allows location only if
	 * every returned grant is PERMISSION_GRANTED.
	 */
	private static final String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

    WebView webView;
	MenuItem refreshItem;
	/**
	 * Last non-blank URL whose load started. The refresh item and the retry dialog reload it, and
	 * handleLoadError compares failing URLs against it.
	 */
	private String reloadUrl;
	/**
	 * True between onResume and onPause; the load-error dialog is shown only while it holds.
	 */
	private boolean resumed;

	/**
	 * -1 means no id has been looked up yet; onCreate fills it once from ActivityHelper.
	 */
	int activityId = -1;
	private int lastIndex = -1;
	/**
	 * When true, routeUrl sends links not meant for the WebView to the browser, and sms/smsto
	 * links go to that branch instead of launchUri.
	 */
	private boolean useExternalHandler = false;
	private boolean loading = false;
	/**
	 * Read in onCreate and on each geolocation prompt; while false every prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Pending geolocation answer, kept with locationOrigin while the permission request is open
	 * and cleared once onRequestPermissionsResult replies.
	 */
	private GeolocationPermissions.Callback locationCallback = null;
	private String locationOrigin = null;
	/**
	 * Static, so all instances share one checker.
	 */
	private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

	/**
	 * Call the method specified by the given name on the WebView, ignoring
	 * reflection failures.
	 * 
	 * @param methodName
	 *        the method to invoke
	 */
	private void invokeWebViewMethod(String methodName) {
		// Does nothing once the WebView is gone, for example after onRenderProcessGone set it to
		// null.
		if (webView != null) {
			try {
				// getMethod with no parameter types finds only a public no-argument method, such
				// as onPause or onResume.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// No such method, exit gracefully
			} catch (IllegalAccessException e) {
				// Unable to invoke the method
			} catch (InvocationTargetException e) {
				// The method threw an exception
			}
		}
	}

	protected final void updateRefreshIcon() {
        if (refreshItem != null) {
			// An expanded action view marks a page as loading; onPageFinished collapses it again.
			refreshItem.expandActionView();
        }
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website624663_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	final class WebClient extends WebViewClient {
		/**
		 * Most recent URL routed, handed off or left to the WebView; starts empty before any link
		 * is seen.
		 */
		String lastUrl = "";

		/**
		 * Records the URI before trying, so lastUrl changes even on failure. Any exception from
		 * building or starting the scheme-specific intent shows a toast and yields false;
		 * otherwise the result is true.
		 */
		private boolean launchUri(Uri uri, String protocol) {
			lastUrl = uri.toString();
			boolean result = false;
			Intent intent;
			try {
				intent = IntentUtils.createIntent(uri, protocol);
				Website624663.this.startActivity(intent);
				result = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
			}
			return result;
		}

		/**
		 * Same flow as launchUri but with a plain action intent; a zero errorMessage suppresses
		 * the toast.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();
			boolean result = false;
			Intent intent;
			try {
				intent = new Intent(action, uri);
				Website624663.this.startActivity(intent);
				result = true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
                return false;
			}
			return result;
		}

		/**
		 * Returns true when the link was dealt with here and the WebView must not load it, false
		 * to let it load. Branches are tried in order: app links, tel, sms/smsto, mailto, geo,
		 * market, vnd.youtube, the external-handler branch, then the asset and about:blank cases.
		 * For example, "tel:123" is converted by toDialUri and opened with ACTION_DIAL, and true
		 * is returned even if no dialer exists.
		 */
		private boolean routeUrl(WebView view, Uri uri) {
			boolean result = false;
			String uriScheme = uri.getScheme();
			String uriStr = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentUtils.openAppLink(Website624663.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				// lastUrl is recorded whether or not the app link opened.
				lastUrl = uri.toString();
				result = true;
			} else if ("tel".equals(uriScheme)) {
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
				result = true;
			} else if (!Website624663.this.useExternalHandler && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
				launchUri(IntentFactory.prepareUri(uri, 5432), uriScheme);
				result = true;
			} else if ("mailto".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				result = true;
			} else if ("geo".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				result = true;
			} else if ("market".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				result = true;
			} else if ("vnd.youtube".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				result = true;
			} else if (useExternalHandler) {
				String newUrl = null;
				Uri externalUri = null;
				try {
					// Links UriUtils assigns to the WebView are left to it; this early false
					// return skips the code below.
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = uriStr;
						return false;
					}
					// Handle the link as an external link to open in the phone browser
					externalUri = IntentFactory.toExternalUri(uri);
					newUrl = externalUri.toString();
					try {
						// A missing browser only shows a toast; the link is still recorded and
						// reported as handled.
						IntentUtils.openInBrowser(view.getContext(), newUrl);
					} catch (ActivityNotFoundException e) {
						// No app can open the link
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
						        Toast.LENGTH_SHORT).show();
					}
					// Remember the url that was opened
					lastUrl = newUrl;
					result = true;
				} catch (Exception e) {
					// The toast names whichever URI is known: the original for WebView links, or
					// the converted one if conversion succeeded, which returns true at once.
					// Otherwise it also names the original.
					if (UriUtils.shouldLoadInWebView(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
					} else if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.getDisplayString(externalUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = newUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.getDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
					}
					// The remaining failure paths record the original URI and report the link as
					// handled, so the WebView does not load it.
					lastUrl = uriStr;
					result = true;
				}
			} else if ("file:///android_asset/webkit/".equals(uriStr)) {
				// This exact asset directory URL is left to the WebView.
				result = false;
			} else if ("about:blank".equalsIgnoreCase(uriStr)) {
				// Replays the previous link. If lastUrl was "geo:0,0", its scheme is in the list
				// below, so it is routed again to a maps app. An http lastUrl is loaded back into
				// the WebView instead.
				Uri urlToLoad = Uri.parse(lastUrl);
				boolean processOriginalUrl = false;
				if (urlToLoad != null) {
					String scheme = urlToLoad.getScheme();
					processOriginalUrl =
							"mivorio".equals(scheme) || "tel".equals(scheme) ||
							"mailto".equals(scheme) || "geo".equals(scheme) ||
							"market".equals(scheme) || "vnd.youtube".equals(scheme) ||
							"sms".equals(scheme) || "smsto".equals(scheme);
				}
				if (processOriginalUrl) {
					routeUrl(view, urlToLoad);
				} else {
					view.loadUrl(lastUrl);
				}
				result = true;
			} else {
				// Ordinary links are recorded and, with result still false, loaded by the WebView.
				lastUrl = uriStr;
			}
			return result;
		}

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag so a menu created later does not expand the refresh view.
			loading = false;
			if (refreshItem != null) {
				refreshItem.collapseActionView();
			}
			// Flushes cookies to storage through the sync manager created in onCreate.
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank page loads leaves the back stack starting at that
			// page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so reloadUrl keeps the real page that retry and refresh
			// should load.
			if (!url.equals("about:blank")) {
				reloadUrl = url;
			}
			loading = true;
			// Also reached before the menu exists; updateRefreshIcon ignores a null refreshItem
			// and onCreateOptionsMenu catches up through the loading flag.
			updateRefreshIcon();
		}

		/**
		 * Only a failure of the URL equal to reloadUrl reacts; errors on other URLs, such as
		 * subresources, are ignored. The page is replaced by about:blank, which does not overwrite
		 * reloadUrl, so Retry loads the failed page again.
		 */
		private void handleLoadError(final WebView view, String failingUrl) {
			if (reloadUrl != null) {
				if (reloadUrl.equals(failingUrl)) {
					view.loadUrl("about:blank");
					// The dialog is skipped while paused or finishing, leaving only the blank
					// page.
					if (resumed && !isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Website624663.this);
						builder.setTitle("No Internet connection");
						builder.setMessage("Please check your connection and try again.");
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (reloadUrl != null) {
									view.loadUrl(reloadUrl);
								}
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older callback that passes the failing URL as a string.
			handleLoadError(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// Newer callback; the request URL is turned into a string and goes through the same
			// handler.
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Drops the dead WebView; returning true tells the system the app handled the loss.
			// Later code checks webView for null.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The request URI goes straight to routeUrl.
			return routeUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is treated as handled so the WebView loads nothing; it is still
			// stored in lastUrl.
			boolean result = false;
			if (url == null || url.equals("")) {
				result = true;
				lastUrl = url;
			} else {
				Uri uri = Uri.parse(url);
				result = routeUrl(view, uri);
			}
			return result;
		}

	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Doubles the estimate whatever the current quota is, for example 1 MB estimated
			// becomes a 2 MB quota.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Answers pass retain=false, so the WebView does not remember the choice for the
			// origin.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Website624663.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Website624663.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Permissions already granted
					callback.invoke(origin, true, false);
				} else {
					// Save callback to respond to user's decision after permission request
					locationCallback = callback;
					locationOrigin = origin;
					// When no rationale is due, the system dialog is shown directly. Otherwise
					// this dialog comes first: OK makes the same request, and Cancel or dismissing
					// denies at once.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website624663.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
							!ActivityCompat.shouldShowRequestPermissionRationale(Website624663.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// No rationale needed, request permissions directly
						ActivityCompat.requestPermissions(Website624663.this, locationPermissions, 1);
					} else {
						// Ask users whether they will grant permissions to use device location
                        String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialogActions = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website624663.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// User denies permission request to use device location
                                        locationCallback.invoke(locationOrigin, false, false);
									default:
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelReqListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
                                locationCallback.invoke(locationOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Website624663.this);
						builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogActions)
								.setNegativeButton(android.R.string.cancel, dialogActions)
								.setOnCancelListener(cancelReqListener);
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 means no index has been looked up yet.
		if (activityId == -1) {
			// The id is looked up only while activityId is still -1.
			activityId = ActivityHelper.getId(this);
		}
	
		setToolbarTitle(R.string.Website624663_activity_title);
			
		// Must precede the getInstance calls in onPageFinished, onResume and onPause.
		CookieSyncManager.createInstance(this);
		webView = this.findViewById(R.id.webView1);
		
		// Both clients are set before any page is loaded, so the first load is already routed and
		// tracked.
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebClient()); 
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Points web databases at the app's own databases directory under its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed content runs in compatibility mode and third-party cookies are
		// accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden, so zoom works only by gesture when zoomEnabled is
		// true.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads go to an app for the URL and MIME type, and fall back to the browser when none
		// is found.
		webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navigation = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            navigation = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
        }
        if (navigation != null && !navigation.equals("")) {
            String initialUrl = "file:///android_asset/Website624663" + navigation;
            webView.loadUrl(initialUrl);
		} else if (savedInstanceState != null) {  // Restore the WebView state when returning in history
			webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website624663_webview_content));
        }
		
		//Ads integration
		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		refreshItem = menu.findItem(R.id.refresh);
		// A page that started loading before the menu existed expands the refresh view now.
		if (loading) {
			updateRefreshIcon();
		}

		return super.onCreateOptionsMenu(menu);
	} 
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		//Ads integration
		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through WebView history before leaving the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Loads reloadUrl rather than reload(), so after an error has blanked the page
					// the real page comes back.
					if (reloadUrl != null) {
						webView.loadUrl(reloadUrl);
					} else {
						webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarded by reflection, ignoring failures, and only while the WebView exists.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		this.resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
		// Only request code 1 with a pending callback is handled here. An empty grants array
		// counts as denied. The callback is then cleared so it is answered once.
		if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
			boolean allowed = false;
			if (grants.length > 0) {
				allowed = true;
				for (int grant : grants) {
					if (grant != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
            locationCallback.invoke(locationOrigin, allowed, false);
			locationCallback = null;
			locationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grants);
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		// Cookie syncing runs only while the activity is resumed; onPause stops it.
		CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the WebView state so that we can restore later instead of
		// refreshing the page.
		if (webView != null) {
			// Restored in onCreate when no navigation extra is present.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// Inflates the layout that holds webView1 and the ad container onCreate looks up.
		this.setContentView(R.layout.webview_main);
	}
}
