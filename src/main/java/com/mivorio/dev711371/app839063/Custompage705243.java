/*
 * Hosts one WebView page in a toolbar activity. It loads an asset page named by an intent extra,
 * else the saved WebView history, else a URL from a string resource. PageWebViewClient sends
 * navigations through handleUrlOverride, which hands tel, sms, mailto, geo, market, vnd.youtube
 * and app links to other apps, can send ordinary links to an outside browser, and records lastUrl
 * so that a later about:blank load can replay it. ChromeWebViewClient answers geolocation prompts
 * by parking the callback and origin in activity fields until the dialog or
 * onRequestPermissionsResult (request code 1) settles them. Page start and finish toggle the
 * loading flag and the refresh item's expanded state, and the lifecycle methods pause and resume
 * the WebView and cookie syncing.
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

public class Custompage705243 extends MivorioActivity 
{
	/**
	 * Both permissions are always requested together with request code 1, the code that
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage705243_activity_title); }

	final class ChromeWebViewClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// The quota granted is double the page's estimate and ignores the current and total
			// quotas: an estimate of 5 MB yields 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// When geolocationEnabled is false, every prompt is denied at once in the else branch,
			// without asking the user.
			if (geolocationEnabled)
			{
				// Fine and coarse location must both be granted. If either is missing, the code
				// goes on to the request path.
				boolean hasPermission = (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage705243.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
										&& (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage705243.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
				if (hasPermission)
				{
					// The third argument false tells WebView not to keep the grant, so each later
					// prompt comes back here and is checked again.
					callback.invoke(origin, true, false);
				}
				else
				{
					// The callback and origin are kept in fields because the answer arrives later,
					// from the dialog or onRequestPermissionsResult. A second prompt before then
					// replaces the stored pair.
					geolocationCallback = callback;
					geolocationOrigin = origin;
					// A rationale is wanted when the system says so for either permission. In that
					// case the explanatory dialog comes before the system request.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage705243.this, Manifest.permission.ACCESS_FINE_LOCATION) 
										|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage705243.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (!showRationale)
					{
						ActivityCompat.requestPermissions(Custompage705243.this, Custompage705243.locationPermissions, 1);
					}
					else
					{
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// OK asks the system, using the same request code 1. Cancel denies
								// the stored origin straight away.
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage705243.this, Custompage705243.locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geolocationCallback.invoke(geolocationOrigin, false, false);
										break;
								}
							}
						};
						// Closing the dialog by back or an outside tap counts as a denial, so the
						// page still gets an answer.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								geolocationCallback.invoke(geolocationOrigin, false, false);
							}
						};
						new AlertDialog.Builder(Custompage705243.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}
	
	final class PageWebViewClient extends WebViewClient
	{
		/**
		 * lastUrl is set before the attempt so that the about:blank branch can replay this link.
		 * Any exception returns false, and the toast is skipped when error_msg_id is 0.
		 */
		private boolean startActionIntent(String action, Uri uri, int error_msg_id)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if (error_msg_id != 0)
					Toast.makeText(getApplicationContext(), error_msg_id, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Works like startActionIntent, but the intent comes from IntentUtils.createIntent with
		 * the scheme passed through. On failure it always shows the generic no-app toast.
		 */
		private boolean launchIntentForUri(Uri uri, String schemeOverride)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = IntentUtils.createIntent(uri, schemeOverride);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the link was handled outside the WebView or replaced, and false to let
		 * the WebView load it. The checks run in this order: app links, fixed schemes,
		 * external-handler mode, then the asset URL and about:blank.
		 */
		private boolean handleUrlOverride(final WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String uriStr = uri.toString();
			// The method returns true even when opening fails, so the WebView never tries to load
			// an app link itself.
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentUtils.openAppLink(Custompage705243.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme))
			{
				// The result of startActionIntent is ignored, so a tel link is consumed even when
				// no dialer exists.
				startActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				// This branch runs only while useExternalHandler is false. With it true, sms links
				// fall into the external-handler branch below.
				launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (useExternalHandler)
			{
				// In external mode, every link not meant for the WebView is converted and opened
				// in a browser. Each path returns true except the shouldLoadInWebView case inside
				// the try.
				Uri resolved = null;
				String resolvedUrl = null;
				try
				{
					if (UriUtils.shouldLoadInWebView(uri))
					{
						lastUrl = uriStr;
						return false;
					}
					resolved = IntentFactory.toExternalUri(uri);
					resolvedUrl = resolved.toString();
					try
					{
						// A missing browser only produces a toast. The link still counts as
						// handled, and lastUrl takes the converted form.
						IntentUtils.openInBrowser(view.getContext(), resolvedUrl);
					}
					catch (ActivityNotFoundException anfe)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = resolvedUrl;
					return true;
				}
				catch (Exception e)
				{
					// Any other exception is reported in one of three ways: against the original
					// link if it belongs in the WebView, against the converted link if one was
					// built, or else against the original link after the catch.
					if (UriUtils.shouldLoadInWebView(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = uriStr;
						return true;
					}
					if (resolved != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(resolved)), Toast.LENGTH_SHORT).show();
						lastUrl = resolvedUrl;
						return true;
					}
				}
				// This is reached only from the catch above, because every path through the try
				// returns.
				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = uriStr;
				return true;
			}
			// The asset webkit directory URL loads in the WebView and leaves lastUrl unchanged.
			if ("file:///android_asset/webkit/".equals(uriStr))
				return false;
			else if ("about:blank".equalsIgnoreCase(uriStr))
			{
				// about:blank replays the last link instead of showing a blank page. After tel:123
				// was sent to the dialer, lastUrl holds that tel URI, so the dialer opens again.
				// If lastUrl was an http page, that page reloads.
				Uri lastUri = Uri.parse(lastUrl);
				boolean isSpecialScheme = false;
				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						isSpecialScheme = true;
					}
				}
				if (isSpecialScheme)
				{
					handleUrlOverride(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}
				return true;
			}
			else
			{
				// An ordinary link is recorded and left for the WebView to load.
				lastUrl = uriStr;
			}
			return false;
		}
		
		/**
		 * lastUrl starts empty. Almost every branch of handleUrlOverride writes it, and so does
		 * shouldOverrideUrlLoading for an empty URL.
		 */
		String lastUrl = "";

		/**
		 * Only a failure of the main page matters here, that is, a URL equal to currentUrl from
		 * onPageStarted. Failed images or scripts are ignored. The page is replaced by
		 * about:blank, and the Retry dialog appears only while the activity is resumed and not
		 * finishing.
		 */
		private void handleLoadError(final WebView view, String currentOrFailingUrl)
		{
			if ((currentUrl != null) && currentUrl.equals(currentOrFailingUrl))
			{
				view.loadUrl("about:blank");
				if (resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage705243.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// currentUrl still holds the failed URL because onPageStarted skips
							// about:blank, so Retry reloads the page that failed.
							if ((currentUrl != null))
								view.loadUrl(currentUrl);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		/**
		 * The older overload reports the failing URL as a string, while the newer one passes it in
		 * the request. Both end in handleLoadError.
		 */
		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			handleLoadError(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		/**
		 * Returning true keeps the app from crashing when the renderer dies. This WebView may not
		 * be used after that, so the field is set to null. Later uses must check for null,
		 * as onKeyDown does.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
            // Clears the loading flag, collapses the refresh item, and flushes cookies to storage
            // when each page finishes.
            loading = false;
            if (refreshItem != null)
            {
            	refreshItem.collapseActionView();
            }
            CookieSyncManager.getInstance().sync();
            // When the error page finishes, the history is cleared so that Back does not step onto
            // the blank page or the failed entries behind it.
            if (url.equals("about:blank"))
            {
            	view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is never recorded, so refresh and Retry target the real page.
            if (!url.equals("about:blank"))
            	currentUrl = url;
            loading = true;
            setRefreshLoading();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
    		return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// A null or empty URL is stored in lastUrl and blocked by returning true.
        	if (url != null && !url.equals(""))
        	{
        		return handleUrlOverride(view, Uri.parse(url));          
        	}
			lastUrl = url;
            return true;
        }
	}

	/**
	 * -1 marks that the id has not been fetched yet.
	 */
	int activityId = -1;
    private int lastErrorCode = -1;
    /**
     * While false, sms links go through launchIntentForUri and ordinary links load in the WebView.
     */
    private boolean useExternalHandler = false;
    private boolean loading = false;
	MenuItem refreshItem;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	WebView webView;
	private String currentUrl;
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;
	/**
	 * True between onResume and onPause. It gates the connection-error dialog.
	 */
	private boolean resumed;

	private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();

	@Override
	protected boolean isParentReachable()
	{
		return helper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// activityId is fetched only once per instance.
		if (activityId == -1) {
			activityId = ActivityHelper.getId(this);
		}

    	setToolbarTitle(R.string.Custompage705243_activity_title);
		CookieSyncManager.createInstance(this);
		
		// The chrome client and page client must be attached before the first loadUrl below, so
		// that the first navigation already passes through handleUrlOverride.
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebViewClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, for example
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// Plugin state is set only above API level 7.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);	
		
		// zoomEnabled drives four settings together. The on-screen zoom buttons stay hidden while
		// pinch zoom follows the flag.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download first tries an app that views the URL with its MIME type. If none exists, the
		// URL opens in a browser.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		        Intent intent = new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					IntentUtils.openInBrowser(webView.getContext(), url);
				}
			}
	 	});
		
		// Load URL passed from parent activity if applicable
		String navPageToOpen = "";
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				navPageToOpen = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
			}
		}
		String customNavUrl = null;
		if ((navPageToOpen != null) && !navPageToOpen.equals(""))
		{
			customNavUrl = "file:///android_asset/" + "Custompage705243" + navPageToOpen;
			webView.loadUrl(customNavUrl);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Custompage705243_webview_content));
		}
		
		// The content ad is requested here and again in onDelayedAdLoad.
		LinearLayout adBox = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adBox, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
	
	@Override
    protected boolean getHandleCustomWindowColor() { return false; }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// onPageStarted may run before the menu exists, when refreshItem is still null. If a load
		// is already in progress, the item is expanded now.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
			setRefreshLoading();
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adBox = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adBox, AdConfig.AdPlacementType.CONTENT, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Calls a public no-argument WebView method by name through reflection and ignores lookup or
	 * call failures. Nothing happens when the WebView was dropped after renderer loss.
	 */
	private void invokeWebViewMethod(String name)
	{
		if (webView != null)
		{
			try
			{
				java.lang.reflect.Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
				
			}
			catch (IllegalAccessException e)
			{
				
			}
			catch (InvocationTargetException e)
			{
				
			}
		}
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history. The null check covers the WebView being dropped in
		// onRenderProcessGone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		int id = item.getItemId();
		if (id == R.id.refresh)
		{
			if (webView != null)
			{
				// The refresh item loads currentUrl rather than calling reload, so on the blank
				// error page it retries the failed page instead of reloading about:blank.
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}
			return true;
		}
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onPause()
	{
		super.onPause();
		// Pausing the WebView and stopping cookie sync mirror onResume. resumed goes false so no
		// error dialog is shown while paused.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// Only request code 1 with a pending prompt is handled here. An empty result, as from an
		// interrupted request, counts as a denial.
		if ((requestCode == 1) && (geolocationCallback != null) && (geolocationOrigin != null)) 
		{   
		    boolean allGranted = true;
		    if (grantResults.length > 0)
		    {
			    for (int grantResult : grantResults) 
			    {
			    	// A single denied entry is enough to deny the origin.
			    	if (grantResult != PackageManager.PERMISSION_GRANTED)
			    	{
				    	allGranted = false;
				    	break;
			    	}
			    }
		    }
		    else
		    {
		    	allGranted = false;
		    }
	        geolocationCallback.invoke(geolocationOrigin, allGranted, false);
	        // The pending pair is cleared so that a later result cannot reuse a callback that has
	        // already been answered.
	        geolocationCallback = null;
	        geolocationOrigin = null;
	    } 
		else
		{
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
    public void onResume()
    {
		super.onResume();
		// Resuming the WebView and cookie sync matches onPause, and resumed becomes true again so
		// error dialogs may show.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// The base class saves the view and fragment state; the WebView saves its history.
		if (webView != null)
		{
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * The expanded action view marks loading. onPageFinished collapses it again.
	 */
	protected final void setRefreshLoading()
	{
		if (refreshItem != null)
			refreshItem.expandActionView();
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Custom Page"; }

	@Override
	protected void setContentView()
	{
		// The layout must contain the ids webView1 and contentAdLayout that onCreate and
		// onDelayedAdLoad look up.
		setContentView(R.layout.webview_main);
	}
}
