/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, otherwise
 * restored WebView state, otherwise a URL from a string resource. onCreate configures the WebView
 * and attaches two inner clients. ChromeClient answers storage-quota and geolocation prompts.
 * PageClient tracks loading, offers an offline dialog, and routes non-web schemes to other apps
 * through intents. The activity and its clients share pageUrl, pageLoading, resumed and the
 * pending geolocation fields. A geolocation prompt can park its callback until
 * onRequestPermissionsResult or a dialog listener answers it.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website624653 extends MivorioActivity {

	private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 marks an id not yet assigned; onCreate fills it once from ActivityHelper.getId.
	 */
	int activityId = -1;
	/**
	 * Both permissions are always requested together with request code 1, the code
	 * onRequestPermissionsResult checks.
	 */
	private static String LOCATION_PERMISSIONS[] = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Set true in onResume and false in onPause; showOfflineDialog only builds its dialog while
	 * this is true.
	 */
	private boolean resumed;
	/**
	 * Last URL whose load started, excluding about:blank. Refresh and Retry reload it, and
	 * showOfflineDialog reacts only to errors on this URL.
	 */
	private String pageUrl;
	private int pendingCode = -1;
	/**
	 * Chooses between the two final branches of handleUrlScheme. While false, sms/smsto links go
	 * to an intent and other URLs load in the WebView.
	 */
	private boolean externalUrlHandling = false;
	/**
	 * Lets onCreateOptionsMenu restore the refresh indicator if the menu is built while a page is
	 * still loading.
	 */
	private boolean pageLoading = false;
	private boolean locationEnabled = false;
	/**
	 * One switch drives all five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds a geolocation prompt's callback and origin while a permission request is in flight.
	 * Both must be non-null for onRequestPermissionsResult to answer it.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Website624653_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {return false;}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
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

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps an id that is already set instead of asking ActivityHelper again.
		if (activityId == -1) {
			activityId = ActivityHelper.getId(this);
		}

		this.setToolbarTitle(R.string.Website624653_activity_title);

		// Creates the CookieSyncManager singleton that onPause, onResume and onPageFinished later
		// fetch with getInstance.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());

		// Geolocation is turned on only when locationEnabled is already true at this point.
		if (locationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points the WebView database store at the app's own databases directory.
		webView.getSettings().setDatabasePath(
				"/data/data/" + this.getPackageName() + "/databases/"
		);
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and the third-party cookie switch exist only from API 21, so older
		// devices skip both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
			);
			CookieManager.getInstance().setAcceptThirdPartyCookies(
					webView, true
			);
		}

		// Plugin state is set only above ECLAIR_MR1, that is from API 8.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are passed to another app as an ACTION_VIEW intent carrying the URL and MIME
		// type. If no app accepts it, the URL opens in the browser.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(
					String url, String userAgent,
					String contentDisposition, String mimeType, long contentLength
			) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(
						Uri.parse(url), mimeType
				);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anf) {
					// No app found to handle the intent, fall back to the browser
					IntentUtils.openInBrowser(
							webView.getContext(), url
					);
				}
			}
		});

		String page = "";
		Intent intent = this.getIntent();

		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
		}
		if (page != null && ! page.equals("")) {
			String url = "file:///android_asset/Website624653" + page;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Website624653_webview_content));
		}

		// Load ad
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Cached so setRefreshIndicator and onPageFinished can expand and collapse it. It stays
		// null until the menu is created.
		refreshItem = menu.findItem(R.id.refresh);
		// Set indicator if page is loading.
		if (pageLoading) {
			setRefreshIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first. Only when the history is empty, or the WebView
		// was destroyed after a renderer crash, does the base class handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.refresh) {
			if (webView != null) {
				// Prefers pageUrl because after a load error the view shows about:blank, and
				// reload() would only reload the blank page.
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
				} else {
					webView.reload();
				}
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Calls WebView.onPause by reflection. A missing method or a failed call is swallowed, so
		// pausing continues either way.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Location permission result with a pending geolocation prompt
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean allowed = false;
			if (grantResults.length > 0) {
				allowed = true; // Permission must be granted for all aspects of the request
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
			// The third argument false means the WebView does not retain the decision, so the
			// origin is asked again next time. The pending fields are then cleared for the next
			// prompt.
			pendingLocationCallback.invoke(pendingLocationOrigin, allowed, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Mirrors onPause: resumes the WebView by reflection and restarts cookie syncing before
		// marking the activity resumed.
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state goes into the bundle beside the base class's state.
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

	/**
	 * Expanding the refresh item's action view serves as the loading indicator. onPageFinished
	 * collapses it.
	 */
	protected final void setRefreshIndicator() {
		if (refreshItem != null) {
			refreshItem.expandActionView();
		}
	}

	/**
	 * Resolves a public no-argument WebView method by name and invokes it. It does nothing when
	 * the WebView is null after a renderer crash.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Not supported; no need to worry
			} catch (IllegalAccessException e) {
				// This is unlikely to happen, so ignore
			} catch (InvocationTargetException e) {
				// This should not happen, but can be ignored safely
			}
		}
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(
				String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater
		) {
			// Ignores currentQuota and totalQuota and grants twice the page's estimate, e.g. an
			// estimate of 5,000,000 bytes gives a quota of 10,000,000.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Disabled location answers no at once. With both permissions held, it answers yes at
			// once. Otherwise it asks the user, either directly or after a rationale dialog.
			if (locationEnabled) {
				if (ActivityCompat.checkSelfPermission(Website624653.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(Website624653.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Permissions have already been granted; allow location without retaining the decision.
					callback.invoke(origin, true, false);
				}
				else {
					// Stored before any request so the asynchronous permission result or the
					// dialog buttons can answer this prompt later.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					// The rationale dialog appears only when the system reports a rationale should
					// be shown for either permission. OK then requests the permissions, while
					// Cancel or dismissing the dialog denies the origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website624653.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website624653.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website624653.this, LOCATION_PERMISSIONS, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Website624653.this);
						builder
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, okListener)
								.setNegativeButton(android.R.string.cancel, okListener)
								.setOnCancelListener(cancelListener);
						builder.create().show();
					}
					else
					{
						ActivityCompat.requestPermissions(Website624653.this, LOCATION_PERMISSIONS, 1);
					}
				}
			}
			else {
				// Location is off in this activity, so the origin is denied without retaining the
				// decision.
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageClient extends WebViewClient {

		/**
		 * Last URL this client handled or handed to an intent. When an about:blank navigation
		 * arrives, handleUrlScheme re-dispatches it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Errors on any URL other than pageUrl, such as a failing image, are ignored. For the main
		 * page, the error page is replaced with about:blank, whose onPageFinished clears history
		 * so Back cannot return to it. The dialog is skipped while paused or finishing.
		 */
		private void showOfflineDialog(final WebView webView, final String url) {
			if (pageUrl != null && pageUrl.equals(url)) {
				webView.loadUrl("about:blank");
				if (resumed && !Website624653.this.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website624653.this);
					builder
							.setTitle("No Internet connection")
							.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface diaInterface, int i) {
							if (pageUrl != null) {
								webView.loadUrl(pageUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface diaInterface, int i) {
							diaInterface.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				refreshItem.collapseActionView();
			}

			// Sync cookies if needed
			CookieSyncManager.getInstance().sync();

			// Clearing history after about:blank also drops the failed page, keeping the blank
			// page out of the Back stack.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is not recorded, so pageUrl keeps the real page that Retry and Refresh
			// reload.
			if (! url.equals("about:blank")) {
				pageUrl = url;
			}
			pageLoading = true;
			setRefreshIndicator();
		}

		@Override
		public void onReceivedError(
				WebView webView, int errorCode,
				String description, String failingUrl
		) {
			showOfflineDialog(webView, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(
				WebView webView, WebResourceRequest request,
				WebResourceError error
		) {
			error.getErrorCode();
			// Turns the request URL into a string so both error callbacks share showOfflineDialog,
			// whose pageUrl check filters out subresource errors.
			showOfflineDialog(webView, request.getUrl().toString());
		}

		// Called when the WebView rendering process is gone.
		@TargetApi(Build.VERSION_CODES.O) // Version in which this function was added
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// webView here is the activity's field, not the view parameter. Nulling it makes the
			// null checks in onKeyDown, onOptionsItemSelected, onSaveInstanceState and
			// invokeWebViewMethod skip the dead view. Returning true tells the system the crash
			// was handled so the app process is not killed.
			if (webView != null) {
				// Try to ask the system to clean up the webview,
				// because it crashed.
				webView.destroy();
				webView = null;
			}
			// No matter what happens here, the application should not
			// be killed, so always handle the "crash".
			return true;
		}


		/**
		 * Returns true when the navigation is consumed here, so the WebView loads nothing, and
		 * false to let the WebView load it. App links are checked first, then tel, sms/smsto (only
		 * while externalUrlHandling is false), mailto, geo, market and vnd.youtube.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if (UriUtils.isAppLink(uri))
			{
				if (!IntentUtils.openAppLink(Website624653.this, uri))
				{
					// Failed to open URL, display a message
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT
					).show();
				}
				// The app link is recorded even when opening it failed.
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// Initiate call
				launchIntentWithFallback(
						Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available
				);
				return true;
			}
			else if (!externalUrlHandling &&
					("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				// Send email
				launchIntentWithFallback(
						Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured
				);
				return true;
			}
			else if ("geo".equals(scheme)) {
				// Open map location
				launchIntentWithFallback(
						Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location
				);
				return true;
			}
			else if ("market".equals(scheme)) {
				// Launch intent for Play Store
				launchIntentWithFallback(
						Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link
				);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				// Launch intent for YouTube
				launchIntentWithFallback(
						Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url
				);
				return true;
			}
			else {
				// URLs that UriUtils.shouldLoadInWebView accepts stay in the WebView. Others are
				// converted by IntentFactory.toExternalUri and opened in the browser. Every
				// exception path in the catch below returns true, choosing a toast for the best
				// URL it has.
				if (externalUrlHandling) {
					String fallbackUrlString = null;
					Uri fallbackUri = null;
					try {
						if (UriUtils.shouldLoadInWebView(uri)) {
							lastUrl = urlString;
							return false;
						}
						fallbackUri = IntentFactory.toExternalUri(uri);
						fallbackUrlString = fallbackUri.toString();
						try {
							IntentUtils.openInBrowser(view.getContext(), fallbackUrlString);
						}
						catch (ActivityNotFoundException e) {
							// No app found to handle the intent, show an error
							Toast.makeText(
									getApplicationContext(),
									R.string.no_app_found_to_open_url,
									Toast.LENGTH_SHORT
							).show();
						}
						lastUrl = fallbackUrlString;
						return true;
					}
					catch (Exception e) {
						// This is an unexpected condition
						if (UriUtils.shouldLoadInWebView(uri)) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
						}
						else {
							if (fallbackUri != null) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.failed_to_open_url, UriUtils.getDisplayString(fallbackUri)),
										Toast.LENGTH_SHORT
								).show();
								lastUrl = fallbackUrlString;
								return true;
							}
							else {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
							}
						}
						lastUrl = urlString;
						return true;
					}
				}
				else {
					// The webkit asset folder URL loads in the WebView without changing lastUrl.
					if ("file:///android_asset/webkit/".equals(urlString)) {
						return false;
					}
					else if ("about:blank".equalsIgnoreCase(urlString)) {
						// Re-dispatch the last URL if it used an intent-based scheme
						boolean useIntent = false;
						Uri lastUri = Uri.parse(lastUrl);

						if (lastUri != null) {
							String lastScheme = lastUri.getScheme();

							// These are the intent-handled schemes above plus mivorio. For
							// example, a last URL of tel:123 reopens the dialer, while any other
							// scheme such as https reloads that page in the WebView.
							if ("mivorio".equals(lastScheme) ||
									"tel".equals(lastScheme) ||
									"mailto".equals(lastScheme) ||
									"geo".equals(lastScheme) ||
									"market".equals(lastScheme) ||
									"vnd.youtube".equals(lastScheme) ||
									"sms".equals(lastScheme) ||
									"smsto".equals(lastScheme)) {
								useIntent = true;
							}
						}

						if (useIntent) {
							handleUrlScheme(view, lastUri);
						}
						else {
							view.loadUrl(lastUrl);
						}
						return true;
					}
					// Ordinary URLs are recorded and left to the WebView to load.
					lastUrl = urlString;
					return false;
				}
			}
		}

		private boolean launchIntentWithFallback(
				String action, Uri uri, int errorStringId
		) {
			// lastUrl is set before launching, so an about:blank that follows can re-dispatch this
			// URI even if the launch failed.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			}
			catch (Exception e) {
				// Any exception, not only a missing activity, produces the toast. An id of 0
				// suppresses it.
				if (errorStringId != 0)
				{
					Toast.makeText(
							getApplicationContext(),
							errorStringId, Toast.LENGTH_SHORT
					).show();
				}
				return false;
			}

			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest (
				WebView view, String url
		) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N) // Version when this override was added
		@Override
		public boolean shouldOverrideUrlLoading(
				WebView view, WebResourceRequest request
		) {
			// The API 24+ overload hands the request's Uri to the same routing as the string
			// overload.
			return handleUrlScheme(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so nothing loads, and lastUrl takes that same value.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			return handleUrlScheme(view, Uri.parse(url));
		}

		private boolean launchUriIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				// Any failure in building or starting the intent shows a generic toast and returns
				// false. The sms caller still reports the navigation as consumed.
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
			}
			catch (Exception ex)
			{
				Toast.makeText(
						getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT
				).show();
				return false;
			}
			return true;
		}
	}

}
