/*
 * Shows one web page in a WebView and decides, link by link, whether the WebView loads it or
 * another app or the browser opens it. onCreate loads, in this order of preference, a bundled
 * asset page named by an intent extra, the saved WebView state, or the configured start URL.
 * ChromeClient answers geolocation prompts and storage quota requests, and PageClient tracks page
 * loads, errors and link routing. They share fields: currentUrl is set when a page starts and is
 * reused by refresh and by error retry, and loading with refreshItem drives the refresh indicator.
 * geoCallback and geoOrigin carry a pending location request from the prompt to
 * onRequestPermissionsResult.
 */
package com.mivorio.dev711371.app839063;

import android.annotation.SuppressLint;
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

public class Website624661 extends MivorioActivity {
	WebView webView;

	int activityId = -1;

	MenuItem refreshItem;

	/**
	 * Last non-blank URL a page started loading. Refresh and the error dialog's Retry reload it,
	 * and handleLoadError acts only when the failing URL equals it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; handleLoadError shows no dialog while it is false.
	 */
	private boolean resumed;

	private int lastState = -1;
	private boolean externalHandling = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can start the
	 * refresh animation for a page that began loading before the menu existed.
	 */
	private boolean loading = false;

	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Holds the WebView's pending geolocation request while the runtime permission request is
	 * open; onRequestPermissionsResult answers it and clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Request code that ties requestPermissions calls to the matching branch of
	 * onRequestPermissionsResult.
	 */
	private static final int LOC_PERM_REQ = 1;

	private static String[] locationPermissions = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static MivorioActivity.ParentChecker parentChecker =
			new MivorioActivity.ParentChecker();

	@SuppressWarnings("deprecation")
	private void invokeWebViewMethod(final String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Before the options menu is inflated refreshItem is null and nothing happens, which is why
	 * onCreateOptionsMenu checks loading again.
	 */
	protected final void startRefreshAnimation() {
		if ( refreshItem != null ) {
		refreshItem.expandActionView();
		}

	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website624661_activity_title);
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
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 marks "not yet assigned", so the index is looked up only once per instance.
		if (activityId == -1) {
			activityId = ActivityHelper.getId(this);
		}

		setToolbarTitle(R.string.Website624661_activity_title);

		// The instance must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if ( geolocationEnabled ) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are stored under the app's own data directory.
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode and third-party cookies are set only on Lollipop and later, where
		// these calls exist.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// zoomEnabled switches all four zoom and viewport settings together; the on-screen zoom
		// buttons stay hidden, so zoom is by gesture only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download is handed to any app that can view the URL with its MIME type, and falls back
		// to the browser when no such app exists.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				final Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, mimetype);
				try {
					startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});
		String page = "";
		final Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
		}
		if (!(page == null || page.equals(""))) {
			final String url = "file:///android_asset/Website624661"
					.concat(page);
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website624661_webview_content));
		}

		// Show the ad
		AdLoader.loadAd( this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// A page may already be loading, because onPageStarted can run while refreshItem is still
		// null, so the animation is started here in that case.
		refreshItem = menu.findItem(R.id.refresh);
		if ( loading ) {
		this.startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd( this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; default back handling runs only when there is
		// nothing to go back to or the WebView was destroyed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Loading currentUrl rather than calling reload replaces the about:blank shown
				// after an error with the page that failed; reload is used only if no page has
				// started yet.
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and cookie syncing. Clearing resumed stops error dialogs from being
		// shown while the activity is not in the foreground.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();

		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handled here only for this class's request code and only while a geolocation request is
		// pending; anything else goes to the superclass.
		if ( requestCode == LOC_PERM_REQ && geoCallback != null && geoOrigin != null ) {
			// If request is cancelled, the result arrays are empty.
			boolean granted = false;
			// The result counts as granted only if the array is non-empty and every entry is
			// granted. With fine granted and coarse denied it is false, and a cancelled request
			// with empty arrays is also false.
			if (grantResults.length > 0) {
				granted = true;
				for (int grantResult : grantResults) {
					if ( grantResult != PackageManager.PERMISSION_GRANTED ) {
						granted = false;
						break;
					}
				}
			}
			// Passing false for retain keeps the WebView from remembering the answer. Clearing the
			// fields afterwards keeps a later result from answering the same request again.
			geoCallback.invoke( geoOrigin, granted, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null)
			webView.saveState(outState);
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
		setContentView(R.layout.webview_main);
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(
				final String url, final String databaseIdentifier,
				final long currentQuota, final long estimatedSize,
				final long totalUsedQuota,
				final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// When geolocation is off, every prompt is denied at once.
			if ( geolocationEnabled ) {
				// Access is granted at once only if both fine and coarse location are already
				// held.
				if ( android.support.v4.content.ContextCompat.checkSelfPermission(Website624661.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website624661.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
					// Permission already given
					callback.invoke(origin, true, false);
				} else {
					// Stored before asking, because the answer arrives later in
					// onRequestPermissionsResult or in the dialog listeners below.
					geoCallback = callback;
					geoOrigin = origin;
					// If either permission calls for a rationale, a dialog is shown first. OK
					// requests the permissions, while Cancel or dismissing the dialog denies the
					// request.
					if ( ActivityCompat.shouldShowRequestPermissionRationale(Website624661.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Website624661.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ) {
						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						String reason = getString(R.string.location_permission_request);
                            AlertDialog.Builder b = new AlertDialog.Builder(Website624661.this);
                            b.setMessage(reason);
                            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Website624661.this, locationPermissions, LOC_PERM_REQ);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            geoCallback.invoke(geoOrigin, false, false);
                                            break;
                                    }
                                }
                            };
                            b.setPositiveButton(android.R.string.ok, l);
                            b.setNegativeButton(android.R.string.cancel, l);
                            DialogInterface.OnCancelListener c = new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    geoCallback.invoke(geoOrigin, false, false);
                                }
                            };
                            b.setOnCancelListener(c);
                            b.create().show();
					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(Website624661.this, locationPermissions, LOC_PERM_REQ);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * WebViewClient that records page state and routes link clicks. lastUrl is the last URL it
	 * handled and is used to recover when about:blank is reported.
	 */
	final class PageClient extends WebViewClient {
		String lastUrl = "";

		/**
		 * Only a failure of the main page, whose URL equals currentUrl, is handled; failed
		 * sub-resources are ignored. The page is replaced with about:blank, and the Retry dialog
		 * appears only while resumed and not finishing.
		 */
		private void handleLoadError(final WebView view, final String url) {
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (!resumed || isFinishing())
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(Website624661.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface arg0, int arg1) {
						if (currentUrl != null)
							view.loadUrl(currentUrl);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public final void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}

		/**
		 * Returns true when the link is handled here and the WebView must not load it, and false
		 * to let the WebView load it. App links are checked first, then the fixed schemes, then
		 * the externalHandling branch, then the default.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {

			final String urlscheme = uri.getScheme();
			final String urlstring = uri.toString();

			// Direct to other apps
			if ( UriUtils.isAppLink(uri) ) {
				if ( ! IntentUtils.openAppLink( Website624661.this, uri ) ) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString( uri ) ), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// Direct tel: to dialer
			if ("tel".equals(urlscheme)) {
				launchIntentAction(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			} else if (!externalHandling
					&& ("sms".equals(urlscheme) || "smsto".equals(urlscheme))) {
				launchUriIntent(IntentFactory.prepareUri(uri, 5432), urlscheme);
				return true;
			} else if ("mailto".equals(urlscheme)) {
				launchIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(urlscheme)) {
				launchIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(urlscheme)) {
				launchIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(urlscheme)) {
				launchIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else if (externalHandling) {
				String intentUrl = null;
				Uri parsedIntent = null;
				try {
					// Links the WebView can load are handed back to it (false) with lastUrl recorded;
					// any other link is converted and opened in the browser.
					if ( UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = urlstring;
						return false;
					} else {
						// Convert link to matching app if possible
						parsedIntent = IntentFactory.toExternalUri(uri);
						intentUrl = parsedIntent.toString();
						try {
							IntentUtils.openInBrowser(view.getContext(), intentUrl);
						} catch (final ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(),R.string.no_app_found_to_open_url,Toast.LENGTH_SHORT).show();
						}
						lastUrl = intentUrl;
						return true;
					}
				} catch (final Exception e) {
					// Fall through and report the link that could not be opened
				}
				// Reached only when an exception was thrown above. A non-null parsedIntent means
				// the conversion worked, so its display form is reported instead of the original
				// link.
				if ( UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
								UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else {
					if ( parsedIntent != null ) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
								UriUtils.getDisplayString(parsedIntent)), Toast.LENGTH_SHORT).show();
						lastUrl = intentUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
								UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
				}
				lastUrl = urlstring;
				return true;

			} else {
				// The webkit asset URL is loaded as is, without changing lastUrl.
				if ("file:///android_asset/webkit/".equals(urlstring)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(urlstring)) {
					// Restore last URL if about:blank reported by error
					final Uri lastoverride = Uri.parse(lastUrl);
					// Check if internal
					String scheme = null;
					boolean internal = false;
					if ( lastoverride != null ) {
						scheme = lastoverride.getScheme();
						internal = "mivorio".equals(scheme) 
								|| "tel".equals(scheme)
								|| "mailto".equals(scheme)
								|| "geo".equals(scheme)
								|| "market".equals(scheme)
								|| "vnd.youtube".equals(scheme)
								|| "sms".equals(scheme)
								|| "smsto".equals(scheme)
								;
					}
					if ( internal ) {
						handleUrlOverride( view, lastoverride );
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					// An ordinary link is recorded and left to the WebView to load.
					lastUrl = urlstring;
					return false;
				}
			}
		}

		/**
		 * Records lastUrl before trying the launch. On failure it shows error_msg if it is
		 * non-zero and returns false.
		 */
		private boolean launchIntentAction(String action, Uri uri, int error_msg) {
			lastUrl = uri.toString();
			try {
				final Intent intent = new Intent(action, uri);
				Website624661.this.startActivity(intent);
				return true;	
			} catch (final Exception e) {
				if ( error_msg != 0 ) {
					Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT).show();
				}
				return false;
			}

		}

           /**
            * Like launchIntentAction, but builds the intent through IntentUtils.createIntent from
            * the URI and its scheme, and shows a fixed message on failure.
            */
           private boolean launchUriIntent(Uri uri, String urlscheme) {
                lastUrl = uri.toString();
                try {
                Intent intent = IntentUtils.createIntent( uri, urlscheme );
                    Website624661.this.startActivity(intent);
                    return true;
                } catch (final Exception e) {
                    	Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

		@Override
		public final void onLoadResource(final WebView view, final String url) {
		}

		@Override
		public final void onPageFinished(final WebView view, final String url) {
			// Stops the refresh indicator and flushes cookies. Clearing history after about:blank
			// makes canGoBack false, so Back then leaves the activity.
			loading = false;
			if ( refreshItem != null ) {
			refreshItem.collapseActionView();
			}
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public final void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			// about:blank is not stored, so currentUrl keeps pointing at the page that failed for
			// Retry and refresh.
			if ( !url.equals("about:blank") ) {
				currentUrl = url;
			}
			loading = true;
			Website624661.this.startRefreshAnimation();

		}

		@Override
		public final void onReceivedError(final WebView view,
				final int errorCode, final String description,
				final String url) {
			// Older error callback; both overloads pass the failing URL to handleLoadError, which
			// filters on currentUrl.
			handleLoadError(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final void onReceivedError(final WebView view,
				final WebResourceRequest request, final WebResourceError error) {
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
			// Once the renderer is gone the WebView can't be used, so it is destroyed and nulled,
			// which the null checks elsewhere rely on. Returning true reports the crash as
			// handled.
			if ( webView != null ) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(
				final WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view,
				final WebResourceRequest wr) {
			// Overload used on Android N and later; it passes the request URI to the shared
			// routing.
			return handleUrlOverride(view, wr.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view,
				final String urlstring) {
			// A null or empty URL is consumed by returning true, so nothing is loaded.
			if (urlstring == null || urlstring.equals("")) {
				lastUrl = urlstring;
				return true;
			} else {
				return handleUrlOverride( view, Uri.parse(urlstring) );
			}
		}

	}

}
