/*
 * Hosts one WebView screen and decides where each navigation goes. At start it loads a page named
 * in the launching intent from bundled assets, restores saved WebView state, or loads a start URL
 * from resources. PageClient chooses per URL whether the WebView loads it itself or hands it to
 * another app by intent, and it tracks currentUrl and lastUrl so that error recovery, refresh and
 * about:blank navigations can load the right page again. ChromeClient answers page geolocation
 * prompts, parking the WebView callback in pendingGeoCallback and pendingGeoOrigin until a dialog
 * or onRequestPermissionsResult settles it. The lifecycle overrides pause and resume the WebView
 * by reflection and stop and start cookie syncing, and the refresh menu item's expanded action
 * view serves as the loading indicator.
 */
package com.mivorio.dev711371.app839063;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website624667 extends MivorioActivity {
	//region Private class methods
	private void invokeWebViewMethod(String methodName) {
		if(webView != null) {
			try {
				// Looks up a public no-argument WebView method by name and calls it; lookup,
				// access and invocation failures are all swallowed, so a name WebView lacks does
				// nothing. The lifecycle overrides use it with "onPause" and "onResume".
				Method wvm = WebView.class.getMethod(methodName);
				wvm.invoke(webView);
			} catch (NoSuchMethodException e) {
				//Ignored
			} catch (IllegalAccessException e) {
				//Ignored
			} catch (InvocationTargetException e) {
				//Ignored
			}
		}
	}
	//endregion Private class methods

	//region Private members
	//WebView instance
	WebView webView;

	int activityId = -1;
	/**
	 * Null until onCreateOptionsMenu runs, so every use checks it first; a page can start loading
	 * before the menu exists.
	 */
	MenuItem refreshItem;

	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };

	//URL of the current page in the browser
	private String currentUrl;

	//If the activity is resumed or paused
	private boolean resumed;

	/**
	 * Static, so one checker is shared by every instance; isParentReachable asks it about
	 * "material".
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	private int requestCode = -1;
	/**
	 * Chooses between two branches of handleUrl: when false, sms and smsto links go to
	 * startUriIntent and other URLs load in the WebView; when true, sms links and other URLs go
	 * through UriUtils and IntentFactory to an external browser.
	 */
	private boolean customSchemeHandling = false;
	/**
	 * Set true in onPageStarted and false in onPageFinished, so a menu created mid-load can still
	 * show the loading indicator.
	 */
	private boolean pageLoading = false;

	/**
	 * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
	 * while false, every origin is refused.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Feeds the built-in zoom, zoom support, overview mode and wide viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Holds a geolocation prompt awaiting an answer from the rationale dialog or the permission
	 * result; a second prompt before then overwrites it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	//endregion Private members

	//region Protected base class methods
	@Override
	protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

	/**
	 * Expanding the refresh item's action view shows loading; onPageFinished collapses it again.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			refreshItem.expandActionView();
		}
	}

	/**
	 * Method to get the activty title for analytics reporting
	 * @return activity title for analytics reporting
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website624667_activity_title);
	}

	/**
	 * Method to get the activty type for analytics reporting
	 * @return activity type for analytics reporting
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	//endregion Protected base class methods

	//region Private classes
	final class ChromeClient extends WebChromeClient {
		/**
		 * Raises the web database quota to twice the page's estimated size each time it is
		 * exceeded, e.g. an estimate of 5 MB grants 10 MB.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				//See if we have permission for both fine location and coarse location
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website624667.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website624667.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both permissions already held: the origin is granted at once, with retain
					// false, so the WebView does not remember the grant.
					callback.invoke(origin, true, false);
				} else {
					// The answer arrives later from the dialog or from onRequestPermissionsResult,
					// so the callback and origin are kept in fields until then.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// The system asks for a rationale after an earlier decline, so an explanation
					// dialog comes first; OK goes on to the system request, while Cancel or
					// dismissing denies the origin.
					if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Website624667.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
							|| android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Website624667.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String msg= getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										android.support.v4.app.ActivityCompat.requestPermissions(Website624667.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						AlertDialog.Builder builder =
								new AlertDialog.Builder(
										Website624667.this);
						// Both the Cancel button and cancelling the dialog (back key or outside
						// touch) deny the origin, so the page gets an answer either way.
						builder.setMessage(msg).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						}).create().show();
					} else {
						// No rationale is needed, so the system permission request starts directly
						// and is answered in onRequestPermissionsResult.
						android.support.v4.app.ActivityCompat.requestPermissions(Website624667.this, locationPermissions, 1);
					}
				}
			} else
				callback.invoke(origin, false, false);
		}
	}

	/**
	 * Tracks load state for the menu indicator and routes each navigation through handleUrl;
	 * lastUrl is shared by its methods, and onCreate creates a new PageClient, so lastUrl starts
	 * empty again.
	 */
	final class PageClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				refreshItem.collapseActionView();
			}
			// Flushes cookies after each load through the CookieSyncManager that onCreate creates.
			CookieSyncManager.getInstance().sync();

			// showConnectionErrorDialog swaps a failed page for about:blank; clearing history here
			// stops back navigation from returning to the blank or failed page.
			if(url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps the real page for Retry and the refresh
			// item.
			if(!url.equals("about:blank"))
				currentUrl = url;

			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showConnectionErrorDialog(view, failingUrl);
		}

		/**
		 * On newer platforms this variant gets errors for every resource, but
		 * showConnectionErrorDialog acts only when the failing URL equals currentUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showConnectionErrorDialog(view, request.getUrl().toString());
		}

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The dead renderer's WebView is destroyed and nulled, and onKeyDown, the refresh item
			// and onSaveInstanceState all check it for null; returning true reports the crash as
			// handled.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
            return true;

        }

        @Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		private void showConnectionErrorDialog(final WebView view, String failingUrl) {
			// Only a failure of the page being shown counts; e.g. a broken image on it has a
			// different URL and is ignored.
			if(currentUrl == null || !currentUrl.equals(failingUrl))
				return;

			// Because onPageStarted ignores about:blank, currentUrl still holds the failed URL
			// after this, ready for Retry.
			view.loadUrl("about:blank");

			//Show a dialog allowing the user to retry or cancel
			if(resumed && !isFinishing())
			{
				// resumed is set in onResume and cleared in onPause, so no dialog is built while
				// the activity is paused or finishing.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website624667.this);
				dialogBuilder.setTitle("No Internet connection");
				dialogBuilder.setMessage("Please check your connection and try again.");

				dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(currentUrl != null)
							view.loadUrl(currentUrl);
					}
				});
				dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer platforms pass a request object; both overloads end in handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed: it is recorded in lastUrl and the WebView is told
			// not to load it.
			if(url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);

			return handleUrl(view, uri);
		}

		private boolean startUriIntent(Uri uri, String scheme) {
			//Record the last url
			lastUrl = uri.toString();

			try
			{
				Intent intent = IntentUtils.createIntent(uri, scheme);

				startActivity(intent);
				return true;
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Handles a url from the WebView
		 * @param uri uri loaded in the web view
		 * @return if we will be overriding it or not
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			// Returns true when the app handles the URI itself (another app, a toast or a reload)
			// and false to let the WebView load it; app links are checked first, then fixed
			// schemes, then the custom or default branch.
			String scheme = uri.getScheme();
			String url = uri.toString();

			if(UriUtils.isAppLink(uri))
			{
                if(!IntentUtils.openAppLink(Website624667.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();

				lastUrl = uri.toString();
				return true;
			}

			// tel links are converted by UriUtils.toDialUri and opened with ACTION_DIAL, which
			// opens the dialer with the number rather than calling.
			if ("tel".equals(scheme)) {
				startActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if(!customSchemeHandling && ("sms".equals(scheme)|| "smsto".equals(scheme))) {
				startUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if(customSchemeHandling)
			{
				Uri newUri = null;
				String intentUrl = null;
				try
				{
					// URIs the WebView can load stay in it: returning false lets the navigation
					// proceed.
					if(UriUtils.shouldLoadInWebView(uri))
					{
                        lastUrl = url;
                        return false;
					}
					// Any other URI is converted to its external form and opened in a browser; a
					// missing browser only shows a toast and the URL still counts as handled.
					newUri = IntentFactory.toExternalUri(uri);
                    intentUrl = newUri.toString();

                    try
                    {
                        IntentUtils.openInBrowser(view.getContext(), intentUrl);
                    }
                    catch(ActivityNotFoundException ae)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUrl;
                    return true;
				}
				catch(Exception ex)
				{
                    // The outer catch receives failures from toExternalUri and openInBrowser, apart from
                    // ActivityNotFoundException, which the inner catch turns into a toast. newUri
                    // is non-null only when the conversion succeeded, so the toast shows the
                    // converted URI in that case and the original one otherwise.
                    if(UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if(newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
					return true;
				}
			}
			else
			{
				// This exact asset URL is left to the WebView without touching lastUrl.
				if("file:///android_asset/webkit/".equals(url))
					return false;
				else if("about:blank".equalsIgnoreCase(url))
				{
					//Attempt to restore the url to the previous user hit
					boolean validScheme = false;
					// Replays the previous navigation: e.g. if lastUrl holds a tel URI, it goes
					// back through handleUrl and reopens the dialer, while an https URL is loaded
					// straight into the WebView.
					uri = Uri.parse(lastUrl);
					if(uri != null) {
						scheme = uri.getScheme();
                        //If the last url is a deep link, let it be handled within the scope of the app
						validScheme = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme)
								|| "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme)
								|| "sms".equals(scheme) || "smsto".equals(scheme);
					}

                    if(!validScheme) {
                        view.loadUrl(lastUrl);
                    } else {
                        handleUrl(view, uri);
                    }

					return true;
				}

				// Ordinary URLs load in the WebView and become the URL that about:blank recovery
				// replays.
				lastUrl = url;

				return false;
			}
		}

		/**
		 * Starts an activity with the specified action and URI
		 * @param action action to use
		 * @param uri URI to use with the action
		 * @param failMessage failure message to display on Toast if unable to start the intent
		 * @return if the intent was able to start
		 */
		private boolean startActionIntent(String action, Uri uri, int failMessage) {
			//Record the last url
			lastUrl = uri.toString();

			// lastUrl is already updated, so a failed start still leaves this URI for about:blank
			// recovery.
			try
			{
				Intent intent = new Intent(action, uri);

				startActivity(intent);
				return true;
			}
			catch(Exception ex)
			{
				// A failMessage of 0 suppresses the toast; the failure is still reported by
				// returning false.
				if(failMessage != 0)
					Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Last URL handled or loaded; read by about:blank recovery in handleUrl.
		 */
		String lastUrl = "";
	}
	//endregion Private classes

	//region Overrides
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 marks that no index has been looked up yet, so it is read from the helper only
		// once.
		if(activityId == -1)
			activityId = ActivityHelper.getId(this);

		setToolbarTitle(R.string.Website624667_activity_title);
		//Initialize the WebView
		CookieSyncManager.createInstance(this);
		webView = this.findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new ChromeClient());

		if(geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Keeps web databases under the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are set only on Lollipop and newer, where
        // these methods exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden; pinch zoom still follows zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					
				// Downloads are offered to any app that views this URL and MIME type; with no such
				// app the URL is opened in a browser instead.
				Intent i = new Intent(Intent.ACTION_VIEW);

				// set the intent data and data type
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					// start the activity
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
					
			}
		});
		
		// A non-empty NAVIGATION_PAGE extra wins over saved state; otherwise saved state is
		// restored, and with neither the resource start URL loads.
		String navigationPage = "";
		Intent intent = this.getIntent();
		if(intent != null)
		{
			navigationPage = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
		}

		if (navigationPage == null || navigationPage.equals("")) {
			//If the saved instance state is available, attempt to restore it
			if(savedInstanceState != null)
			{
                webView.restoreState(savedInstanceState);
			}
			else 
			{
	            //Load the init URL from the resources specified
				webView.loadUrl(getString(R.string.Website624667_webview_content));
			}
		} else {
			navigationPage = "file:///android_asset/Website624667" + navigationPage;
			webView.loadUrl(navigationPage);
	    }
		
		LinearLayout adLayout= findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this same call into the same layout.
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// Captured for the loading indicator; if a load is already under way it starts here, since
		// onPageStarted ran before the menu existed.
		this.refreshItem = menu.findItem(R.id.refresh);
		//If the page is loading, start the refresh
		if (pageLoading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		//Hook for delayed loading of ads
		super.onDelayedAdLoad();

		//Get the layout
		LinearLayout adLayout= findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; after the renderer is gone webView is null and
		// the key goes to default handling.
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

			if (webView != null)
			{
				// Loading currentUrl restores a page that an error replaced with about:blank,
				// where reload would only reload the blank page.
				if(currentUrl != null)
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

		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused, and clearing resumed keeps error dialogs from opening
		// in the background.
		CookieSyncManager.getInstance().stopSync();
        resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int _requestCode, String[] permissions, int[] grantResults) {
		boolean permGranted = true;

		// Only request code 1 with a parked prompt is handled here; any other result goes to the
		// base class.
		if(_requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			// An empty result array, as when the request is interrupted, counts as denial;
			// otherwise one denied permission is enough to refuse.
			if(grantResults.length > 0) {
				//See if all requested location permissions were granted
				for(int grantResult : grantResults) {
					if(grantResult != PackageManager.PERMISSION_GRANTED) {
						permGranted = false;
						break;
					}
				}
			} else
				permGranted = false;

			// Answered once with retain false, then cleared so a late or repeated result cannot
			// reach a stale callback.
			pendingGeoCallback.invoke(pendingGeoOrigin, permGranted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(_requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		// Restarts cookie syncing and marks the activity resumed so connection error dialogs can
		// show again.
		CookieSyncManager.getInstance().startSync();
        resumed = true;

    }

	@Override
	public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The WebView state is written here only while the WebView exists; onCreate
        // restores it when no navigation page is passed in the intent.
        if(webView != null)
        {
            webView.saveState(state);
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
		// This layout supplies webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
				// Parent activity class names come from a string array resource.
				return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	//endregion Overrides
}
