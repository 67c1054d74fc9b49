/*
 * Shows one WebView screen that loads either a bundled asset page named by an intent extra, the
 * WebView's saved state, or a URL from string resources, in that order of preference.
 * AppWebViewClient sends every navigation through handleUrl, which passes tel, sms, mailto, geo,
 * market, vnd.youtube and app links to other apps by intent and lets ordinary pages load in place.
 * The client keeps currentUrl and lastUrl so that the about:blank loaded after a main-page error
 * can be turned back into the previous page or special link. Page start and finish flip the shared
 * loading flag and the refresh item's action view. AppChromeClient answers geolocation prompts and
 * parks the callback and origin in fields until onRequestPermissionsResult reports the runtime
 * permission result. Resume and pause forward to the WebView by reflection and start or stop
 * cookie syncing.
 */
package com.mivorio.dev711371.app839063;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website624660 extends MivorioActivity {
	/**
	 * Assigned in onCreate and set back to null after the render process dies, which is why every
	 * later use checks it for null first.
	 */
	WebView webView;
	/**
	 * Only exists once onCreateOptionsMenu has run, so the page callbacks must tolerate it being
	 * null during an early load.
	 */
	MenuItem refreshItem;

	/**
	 * The -1 sentinel marks that the id has not been looked up yet.
	 */
	int activityId = -1;

	/**
	 * Both location permissions are requested together under request code 1, the same code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Static, so one checker is shared by every instance of this screen.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * URL of the last page that started loading, with about:blank excluded. Refresh, the Retry
	 * button and showErrorDialog all rely on it.
	 */
	private String currentUrl;
	private int pendingRequestCode = -1;

	/**
	 * When true, handleUrl hands sms links and any link the WebView should not load itself to the
	 * external browser instead of the scheme-specific handlers.
	 */
	private boolean openExternally = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu built in the middle of a load
	 * can still start the refresh animation.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Holds a pending geolocation answer between the prompt and the permission result; cleared
	 * once the result is delivered.
	 */
	private GeolocationPermissions.Callback locationCallback = null;
	private String locationOrigin = null;

	/**
	 * True only between onResume and onPause; showErrorDialog uses it to avoid showing a dialog
	 * while the screen is hidden.
	 */
	private boolean resumed;
	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is swallowed, so this is a silent no-op in those cases and when webView is null.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				java.lang.reflect.Method method = WebView.class.getMethod(name);

				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website624660_activity_title);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Look up the screen's index only when it is still unset (-1).
		if (activityId == -1) {
			activityId = ActivityHelper.getId(this);
		}

		setToolbarTitle(R.string.Website624660_activity_title);

		// Must run before onResume calls CookieSyncManager.getInstance(), which throws if no
		// instance has been created.
		CookieSyncManager.createInstance(this);

		// get the root web view
		webView = findViewById(R.id.webView1);
		// set web view settings
		webView.setWebChromeClient(new AppChromeClient());
		// Turns on geolocation support in the WebView only when the flag is set; the prompt
		// handler checks the same flag again.
		if (geolocationEnabled) {
		    webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new AppWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points the WebView database at the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content compatibility mode and third-party cookies only exist from API 21, so they
        // are applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// The single zoomEnabled flag drives all five zoom-related settings. The on-screen zoom
		// buttons stay hidden, so only pinch zoom remains.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Hands a download to any app that can view the URL with its MIME type, and falls back to
		// the browser when no such app exists.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// it failed so let the default handler try and download it
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String currentPage = "";
		Intent sourceIntent = getIntent();
		if (sourceIntent != null) {
			currentPage = sourceIntent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
		}
		// A null or empty extra counts as absent and falls through to the saved state.
		if (currentPage != null && !currentPage.equals("")) {
			// we have a page identifier - let's append that to the file URI
			String fullUrl = "file:///android_asset/Website624660" + currentPage;

			// load the URL
			webView.loadUrl(fullUrl);
		} else if (savedInstanceState != null) {
			// Restores history only when no page extra was given, so an explicit page always wins
			// over the restored state.
			webView.restoreState(savedInstanceState);
		} else {
			// load the URL from the string resources
			String navigationUrl = getString(R.string.Website624660_webview_content);
			webView.loadUrl(navigationUrl);
		}

		// load the content ad
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this same call with the same layout and placement.
		AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// load the content ad
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Capture a reference to the menu item refresh button
		refreshItem = menu.findItem(R.id.refresh);

		// If we're initializing the menu during a page load, then start
		// the animation
		if (loading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			// Expanding the action view is the refresh animation; onPageFinished collapses it
			// again.
			refreshItem.expandActionView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through WebView history first and only reaches the activity once
		// there is nothing left to go back to.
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
					// Loads currentUrl rather than calling reload(), so that when an error has
					// replaced the page with about:blank the failing page is fetched again.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
			// The refresh item is consumed even when webView is null.
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The WebView state is saved beside the base class's state.
			webView.saveState(outState);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the WebView resume its own work when the screen becomes visible; onPause mirrors
		// this.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	final class AppWebViewClient extends WebViewClient {
		/**
		 * Last URL handled by this client, whether it was loaded in place or passed to another
		 * app. The about:blank handling in handleUrl replays it.
		 */
		String lastUrl = "";

		private void showErrorDialog(final WebView view, String badUrl) {
			// Only an error on the page being shown (currentUrl) is reported. Errors on frames or
			// subresources with other URLs are ignored.
			if (currentUrl == null || !currentUrl.equals(badUrl)) {
				// we're catching the error on an iframe or ad link
				// don't show the message
				return;
			}

			// Replaces the error page with a blank one. onPageStarted skips about:blank, so
			// currentUrl still names the failing page for Retry.
			view.loadUrl("about:blank");

			// The blank page is still loaded when the screen is hidden; only the dialog is
			// skipped.
			if (!resumed || isFinishing()) {
				// we're not visible so don't show a dialog
				return;
			}
			AlertDialog.Builder b = new AlertDialog.Builder(Website624660.this);
			b.setTitle("No Internet connection");
			b.setMessage("Please check your connection and try again.");
			b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// try the request again
					if (currentUrl != null) {
						view.loadUrl(currentUrl);
					}
				}
			});
			b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			b.create().show();
		}

		/**
		 * Records lastUrl before trying, so a later about:blank can relaunch the same link. Any
		 * exception becomes an optional toast (skipped when the resource id is 0) and a false
		 * return, which the callers in handleUrl ignore.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageResId)
		{
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageResId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Works like launchIntent, but builds the intent from the scheme through IntentUtils and
		 * always shows the same toast on failure.
		 */
		private boolean openUriWithApp(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the WebView must not load the URL, because it was handed off, blocked
		 * or replaced, and false when the WebView should load it. Checks run in a fixed order: app
		 * links, special schemes, external mode, the missing-asset URL, about:blank, then
		 * everything else.
		 */
		private boolean handleUrl(WebView view, Uri url)
		{
			String scheme = url.getScheme();
			String urlString = url.toString();

			// check to see whether this is an app internal link
			if (UriUtils.isAppLink(url)) {
				// try and open this file
				boolean opened = IntentUtils.openAppLink(Website624660.this, url);
				if (!opened) {
					// it failed so show an error
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(url)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// The tel link is turned into a dial URI and opened with ACTION_DIAL, which shows
				// the number in the dialer rather than placing the call.
				Uri callTo = IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432);
				launchIntent(Intent.ACTION_DIAL, callTo, R.string.dialer_not_available);
				return true;
			}

			// In external mode, sms and smsto links skip this branch and fall through to the
			// external-browser handling below.
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri txt = IntentFactory.prepareUri(url, 5432);
				openUriWithApp(txt, scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				Uri email = IntentFactory.prepareUri(url, 5418);
				launchIntent(Intent.ACTION_VIEW, email, R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				Uri geo = IntentFactory.prepareUri(url, 5418);
				launchIntent(Intent.ACTION_VIEW, geo, R.string.no_app_found_to_open_map_location);
				return true;
			}

			if("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(url, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				Uri youtubeUri = IntentFactory.prepareUri(url, 5383);
				launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}

			// In external mode, only URLs that UriUtils accepts for the WebView load in place;
			// everything else goes to the browser and returns true.
			if (openExternally) {
				Uri fullyQualified = null;
                String fullyQualifiedUri = null;
				try {
					// links the web view handles itself are loaded in place
					if (UriUtils.shouldLoadInWebView(url)) {
						lastUrl = urlString;
						return false;
					}
					// open all the other links in the external app
					fullyQualified = IntentFactory.toExternalUri(url);
					fullyQualifiedUri = fullyQualified.toString();
					try {
						IntentUtils.openInBrowser(view.getContext(), fullyQualifiedUri);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = fullyQualifiedUri;
					return true;
				} catch (Exception e) {
					// there was a problem opening the URL
					if (UriUtils.shouldLoadInWebView(url)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(url))), Toast.LENGTH_SHORT).show();
					} else if (fullyQualified != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(fullyQualified)), Toast.LENGTH_SHORT).show();
						lastUrl = fullyQualifiedUri;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(url)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlString;
					return true;
				}
			}

			// if the URL is file not found from the assets, then the URL is
			// "file:///android_asset/webkit/" but we don't want to fail here
			if ("file:///android_asset/webkit/".equals(urlString)) {
				// let the web view load it and notify us of any error
				return false;
			}

			// if we were responsible for showing the error, .loadUrl("about:blank")
			// will be called. Ignore that request and reload the previous screen
			if ("about:blank".equalsIgnoreCase(urlString)) {
				Uri lastUri = Uri.parse(lastUrl);

				boolean critical = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					critical = "mivorio".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);
				}
				if (critical) {
					// handle the last special link again
					handleUrl(view, lastUri);
				} else {
					// go back instead of loading about:blank
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// it's all good - it's not an Mivorio URL and we're not cleaning up
			// let's load it up
			lastUrl = urlString;
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String urlString) {
			// protect against NullPointerExceptions
			if (urlString == null || urlString.equals("")) {
				lastUrl = urlString;
				// just ignore it
				return true;
			}
			return handleUrl(view, Uri.parse(urlString));
		}

		/**
		 * API 24 and later pass a request object; it takes the same path as the string overload.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public void onPageFinished(WebView view, String urlString)
		{
			// Clears the loading flag and stops the refresh animation started in onPageStarted.
			loading = false;
			if (refreshItem != null) {
				refreshItem.collapseActionView();
			}

			// Writes the cookies gathered during the load to storage.
			CookieSyncManager.getInstance().sync();

			// check to see whether we got to about:blank
			if (urlString.equals("about:blank")) {
				// clear all the entries out since we don't want to confuse the webview
				view.clearHistory();
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String urlString) {
			return super.shouldInterceptRequest(view, urlString);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is never recorded, so currentUrl keeps the last real page.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			// start the loading animation
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			showErrorDialog(view, request.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the crashed WebView. Returning true tells the system the crash
			// was handled, so the app is not killed; later callers see webView as null.
			if (webView != null) {
				// destroy the WebView and report that the crash was handled
				webView.destroy();
				webView = null;
			}
			return true;
		}
	}

	final class AppChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
		    long currentQuota, long estimatedSize,
		    long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    		// Grants twice the estimated size requested. For example, an estimate of 5 MB yields a
    		// 10 MB quota.
    		quotaUpdater.updateQuota(estimatedSize * 2);
  		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
		    GeolocationPermissions.Callback callback) {
			// Denies the request without asking for permissions, and does not remember the answer.
			if (!geolocationEnabled) {
				// geolocation is not enabled, so deny the request
				callback.invoke(origin, false, false);
				return;
			}
		    int fineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Website624660.this, Manifest.permission.ACCESS_FINE_LOCATION);
		    int coarseLocation= android.support.v4.content.ContextCompat.checkSelfPermission(Website624660.this, Manifest.permission.ACCESS_COARSE_LOCATION);
		    // The request is allowed at once only when both fine and coarse location are already
		    // granted.
		    if (fineLocation== PackageManager.PERMISSION_GRANTED && coarseLocation== PackageManager.PERMISSION_GRANTED) {
			    // no location alerts required - just enable location services for the location values
			    callback.invoke(origin, true, false);
		    } else {
			    // save the callback for later
			    locationCallback = callback;
			    locationOrigin = origin;
			    // we don't have both permissions
				if (ActivityCompat.shouldShowRequestPermissionRationale(
					Website624660.this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					Website624660.this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					) {
					// explain why we need this permission
					String message = getString(R.string.location_permission_request);
					AlertDialog.Builder builder = new AlertDialog.Builder(Website624660.this);
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									// request the permissions
									ActivityCompat.requestPermissions(
										Website624660.this,
										locationPermissions,
										1
									);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									locationCallback.invoke(
										locationOrigin,
										false,
										false
									);
									break;
							}
						}
					};
					builder.setMessage(message)
						.setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								locationCallback.invoke(
									locationOrigin,
									false,
									false
								);
							}
						})
						.create()
						.show();
				} else {
					// No rationale is needed, so the system permission dialog is shown directly.
					ActivityCompat.requestPermissions(
						Website624660.this,
						locationPermissions,
						1
					);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults
	) {
		// Handles only request code 1 while a geolocation answer is pending; any other result goes
		// to the base class.
		if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
			boolean successfullyGranted = false;
			// An empty result array, as happens when the request is interrupted, counts as denied.
			// A result of [GRANTED, DENIED] also denies, because every entry must be granted.
			if (grantResults.length > 0) {
				successfullyGranted = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						successfullyGranted = false;
						break;
					}
				}
			}
			locationCallback.invoke(
				locationOrigin,
				successfullyGranted,
				false
			);
			// Clearing both fields means a repeated result for code 1 is passed to the base class
			// instead of answering the callback twice.
			locationCallback = null;
			locationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
