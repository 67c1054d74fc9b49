/*
 * Hosts one WebView screen that loads a bundled asset page named by the launching intent, a saved
 * state, or a default URL from resources. WebClient decides for each link whether the WebView
 * loads it or an external app gets it through an intent. It records the last URL it handled in
 * lastUrl, so that an about:blank load can send that URL through again. A failed load of the
 * current page swaps in about:blank and offers a retry dialog. ChromeClient answers geolocation
 * prompts at once, or parks the callback and origin in pendingLocationCallback and
 * pendingLocationOrigin until onRequestPermissionsResult or a dialog button settles them.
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
import java.lang.reflect.Method;

public class Website624776 extends MivorioActivity
{
 WebView webView;
 MenuItem refreshItem;
 int activityId = -1;
 private int pageIndex = -1;
 /**
  * When true, sms links are not handed to an app here, and links the WebView should not load go to
  * the external browser branch of handleUrlOverride.
  */
 private boolean openExternally = false;
 /**
  * Set by onPageStarted and cleared by onPageFinished, so a menu created in the middle of a load
  * can still show the refresh indicator.
  */
 private boolean pageLoading = false;
 /**
  * When false, ChromeClient denies every geolocation prompt and onCreate leaves geolocation off in
  * the WebView settings.
  */
 private boolean geolocationEnabled = false;
 /**
  * Drives the five zoom and viewport settings together in onCreate.
  */
 private boolean zoomEnabled = true;
 
 /**
  * Both permissions are requested together under request code 1, which onRequestPermissionsResult
  * checks before resolving the pending callback.
  */
 private static String[] locationPermissions = new String[] { 
   Manifest.permission.ACCESS_FINE_LOCATION,
   Manifest.permission.ACCESS_COARSE_LOCATION,
 };

 /**
  * Set only while a location permission request or its rationale dialog is outstanding, and
  * cleared once a permission result resolves it.
  */
 private GeolocationPermissions.Callback pendingLocationCallback = null;
 private String pendingLocationOrigin = null;
 
 final class WebClient extends WebViewClient                     
 {
  /**
   * Holds the most recent URL this client handled or handed off, starting empty; the about:blank
   * branch parses it to replay that navigation.
   */
  String lastUrl = "";
  
  /**
   * Reacts only when the failing URL equals currentUrl, so failures of other resources are
   * ignored. It loads about:blank to hide the error page and shows the dialog only while the
   * activity is resumed and not finishing.
   */
  private void handleLoadError(final WebView view, String url)
  {
   if (currentUrl != null && currentUrl.equals(url))
   {
    view.loadUrl("about:blank");
    if (resumed && !isFinishing())
    {
     AlertDialog.Builder builder = new AlertDialog.Builder(Website624776.this);
     builder.setTitle("No Internet connection");
     builder.setMessage("Please check your connection and try again.");
     builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
     {
      public final void onClick(DialogInterface dialog, int which)
      {
       if (currentUrl != null)
        view.loadUrl(currentUrl);
      }
     });
     builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
     {
      public final void onClick(DialogInterface dialog, int which)
      {
       dialog.dismiss();
      }
     });
     AlertDialog dialog = builder.create();
     dialog.show();
    }
   }
  }
  
  /**
   * Records the URI in lastUrl before trying. It returns true if an activity started and false on
   * any exception, with a toast only when errorMessageId is nonzero. Callers ignore the result and
   * return true anyway, so the WebView never loads these URIs itself.
   */
  private boolean launchIntentWithFallback(String action, Uri uri, int errorMessageId)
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
    if (errorMessageId != 0)
     Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
    return false;
   }          
  }
  
  /**
   * Works like launchIntentWithFallback, but IntentUtils builds the intent from the URI and its
   * scheme as written, and a failure always shows the no-app toast.
   */
  private boolean launchUriIntent(Uri uri, String originalScheme)
  {
   lastUrl = uri.toString();
   try
   {
    Intent intent = IntentUtils.createIntent(uri, originalScheme);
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
   * Returns true when the URL is consumed (handed to another app or replaced) and false to let the
   * WebView load it. Checks run in order: app links, tel (whatever openExternally says), sms only
   * when openExternally is false, then mailto, geo, market and the video scheme, then the external
   * branch, the asset root, the about:blank replay, and finally a plain load.
   */
  @SuppressWarnings("deprecation")
  private boolean handleUrlOverride(final WebView view, Uri uri)
  {
   String scheme = uri.getScheme();
   String url = uri.toString();
   
   // App links are consumed even when opening fails, so the WebView never tries to render them.
   if (UriUtils.isAppLink(uri))
   {
    if (!IntentUtils.openAppLink(Website624776.this, uri))
    {
     Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
    }
    lastUrl = uri.toString();
    return true;
   }
   
   if ("tel".equals(scheme))
   {
    // ACTION_DIAL opens the dialer with the number filled in and places no call.
    Uri phoneCall = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
    launchIntentWithFallback(Intent.ACTION_DIAL, phoneCall, R.string.dialer_not_available);
    
    return true;
   }
   
   // With openExternally set, sms links skip this step and fall through to the external branch
   // below.
   if (!openExternally)
   {
    if ("sms".equals(scheme) || "smsto".equals(scheme))
    {
     uri = IntentFactory.prepareUri(uri, 5432);
     launchUriIntent(uri, scheme);
     
     return true;
    } 
   }
   
   if ("mailto".equals(scheme)) 
   {
    Uri emailUri = IntentFactory.prepareUri(uri, 5418);
    launchIntentWithFallback(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
    
    return true;
   }

   if ("geo".equals(scheme)) 
   {
    Uri geoUri = IntentFactory.prepareUri(uri, 5418);
    launchIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
    
    return true;
   }

   if ("market".equals(scheme)) 
   {
    Uri marketUri = IntentFactory.prepareUri(uri, 5432);
    launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
    
    return true;
   }

   if ("vnd.youtube".equals(scheme)) 
   {
    Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
    launchIntentWithFallback(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
    
    return true;
   }

   // URLs that UriUtils says belong in the WebView still load there. Any other URL is converted
   // and opened in a browser. A missing browser only raises a toast and still counts as handled.
   if (openExternally)
   {
    Uri newUri = null;
    String newUrl = null;
    try 
    {
     if (UriUtils.shouldLoadInWebView(uri))
     {
      lastUrl = url;
      return false;
     }
     
     newUri = IntentFactory.toExternalUri(uri);
     newUrl = newUri.toString();

     try
     {
      try
      {
       IntentUtils.openInBrowser(view.getContext(), newUrl);
      }
      catch (ActivityNotFoundException e)
      {
       Toast.makeText(getApplicationContext(), 
         R.string.no_app_found_to_open_url, 
         Toast.LENGTH_SHORT).show();
      }
      
      lastUrl = newUrl;
      
      return true;
     } 
     catch (final Exception e)
     {
     }
    } 
    catch (Exception e) 
    {
    }
    
    // Reached only when an exception escaped the attempt above. The toast names whichever URI is
    // best known, and every path returns true so the WebView does not load the link.
    if (UriUtils.shouldLoadInWebView(uri))
    {
     Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
    }
    else if (newUri != null)
    {
     Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newUri)), Toast.LENGTH_SHORT).show();
     lastUrl = newUrl;
     return true;
    }
    else
    {
     Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
    }
    lastUrl = url;
    
    return true;
   }

   // The asset root loads without updating lastUrl, so a later replay still targets the previous
   // link.
   if ("file:///android_asset/webkit/".equals(url))
   {
    return false;
   }
     
   // The load of "about:blank" is blocked and the URL it replaced is handled again
   if ("about:blank".equalsIgnoreCase(url))
   {
    Uri originalUri = Uri.parse(lastUrl);
    boolean hasAppIntent = false;
    if (originalUri != null)
    {
     scheme = originalUri.getScheme();
     hasAppIntent = "mivorio".equals(scheme) || 
       "tel".equals(scheme) ||
       "mailto".equals(scheme) ||
       "geo".equals(scheme) ||
       "market".equals(scheme) ||
       "vnd.youtube".equals(scheme) ||
       "sms".equals(scheme) ||
       "smsto".equals(scheme);
    }
    if (hasAppIntent)
    {
     handleUrlOverride(view, originalUri);
    }
    else
    {
     view.loadUrl(lastUrl);
    }
    
    return true;
   }
   
   // Default case: remember the URL and let the WebView load it.
   lastUrl = url;
   return false;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
   handleLoadError(view, failingUrl);
  }
  
  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) 
  {
   error.getErrorCode();
   // Both error overloads route here. This one passes the request URL, which can belong to a
   // subresource; handleLoadError filters those out by comparing with currentUrl.
   handleLoadError(view, request.getUrl().toString());
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
   // Null or empty URLs are swallowed without loading anything.
   if (url == null || url.equals(""))
   {
    lastUrl = url;
    return true;
   }
   return handleUrlOverride(view, Uri.parse(url));
  }

  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
  {
   return handleUrlOverride(view, request.getUrl());
  }

  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
   // about:blank is not recorded, so currentUrl keeps the real page for retry, refresh and error
   // matching.
   if (!url.equals("about:blank"))
   {
    currentUrl = url;
   }
   
   pageLoading = true;
   showRefreshIndicator();
  }

  @Override
  public void onLoadResource(WebView view, String url)
  {
  }
  
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url)
  {
     return super.shouldInterceptRequest(view, url);
  }
  
  @Override
  public void onPageFinished(WebView view, String url)
  {
   pageLoading = false;
   if (refreshItem != null)
   {
    refreshItem.collapseActionView();
   }
   // Flushes cookies to storage after each finished page.
   CookieSyncManager.getInstance().sync();
   if (url.equals("about:blank"))
   {
    // Clearing history once the blank page has loaded drops the failed entries, so the back key in
    // onKeyDown does not step back through them.
    view.clearHistory();
   }
  }
  
  @Override
  public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
  {
   // Don't treat this as a fatal failure. Prevents this activity from going away.
   if (webView != null)
   {
    // After this, webView is null, and the methods that touch it check for null first.
    webView.destroy();
    webView = null;
   }
   return true;
  }
 }
 
 final class ChromeClient extends WebChromeClient
 {
  @Override  
  public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,  
   long totalQuota, WebStorage.QuotaUpdater quotaUpdater) 
  {  
   // Grants twice the estimated size; for an estimate of 5 MB the new quota is 10 MB.
   quotaUpdater.updateQuota(estimatedSize * 2);  
  }
  
  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) 
  {
   if (!geolocationEnabled)
   {
    // Denies without asking the user and without retaining the decision.
    callback.invoke(origin, false, false);
    return;
   }
   // Both location permissions must already be granted for an immediate grant; otherwise the
   // answer is deferred.
   if (android.support.v4.content.ContextCompat.checkSelfPermission(Website624776.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
    android.support.v4.content.ContextCompat.checkSelfPermission(Website624776.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
   {
    pendingLocationCallback = callback;
    pendingLocationOrigin = origin;
    
    // Show our permission dialog and defer the callback until the user has made a choice
    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website624776.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
     !ActivityCompat.shouldShowRequestPermissionRationale(Website624776.this, Manifest.permission.ACCESS_COARSE_LOCATION))
    {
     // With no rationale needed, the system permission dialog is shown at once and the answer
     // arrives in onRequestPermissionsResult.
     ActivityCompat.requestPermissions(Website624776.this, locationPermissions, 1);
    }
    else
    {
     String message = getString(R.string.location_permission_request);
     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
     {
      public void onClick(DialogInterface dialog, int which) 
      {
       // OK asks the system for the permissions, and its result comes back through
       // onRequestPermissionsResult; Cancel, like dismissing the dialog, denies the origin at
       // once.
       switch (which)
       {
       case DialogInterface.BUTTON_POSITIVE:
        ActivityCompat.requestPermissions(Website624776.this, locationPermissions, 1);
       break;
       
       case DialogInterface.BUTTON_NEGATIVE:
        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
       break;
       }
      }
     };
     
     DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
     {
      public void onCancel(DialogInterface dialog) 
      {
       pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
      }
     };
     
     AlertDialog.Builder builder = new AlertDialog.Builder(Website624776.this);
     builder.setMessage(message)
     .setPositiveButton(android.R.string.ok, listener)
     .setNegativeButton(android.R.string.cancel, listener)
     .setOnCancelListener(cancelListener);
     
     AlertDialog dialog = builder.create();
     dialog.show();
    }
   }
   else
    callback.invoke(origin, true, false);
  }
 }
 
 /**
  * Looks up a public no-argument WebView method by name and invokes it. Lookup, access and
  * invocation failures are ignored, and the call does nothing when webView is null.
  */
 private void invokeNoArgWebViewMethod(String methodName)
 {
  if(webView!=null) 
  {
   try 
   {
    Method method = WebView.class.getMethod( methodName );
    method.invoke( webView );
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
 /**
  * The last non-blank URL whose load started; used by retry, refresh and error matching.
  */
 private String currentUrl;
 /**
  * True between onResume and onPause; the error dialog is shown only while it holds.
  */
 private boolean resumed;
 
 /**
  * The expanded action view of the refresh item serves as the loading indicator, and
  * onPageFinished collapses it.
  */
 protected final void showRefreshIndicator()
 {
  if (refreshItem != null)
   refreshItem.expandActionView();
 }
 
 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);

  // -1 means unset, so the screen's index is fetched only once per instance.
  if (activityId == -1) 
   activityId = ActivityHelper.getId(this);
  
  setToolbarTitle(R.string.Website624776_activity_title);
  
  // The sync manager must exist before the getInstance calls in onPageFinished, onPause and
  // onResume.
  CookieSyncManager.createInstance(this);
  
  webView = findViewById(R.id.webView1);
  
  // Both clients are attached before any load starts, so the first navigation already goes through
  // them.
  webView.setWebChromeClient(new ChromeClient());
  
  if (geolocationEnabled)
  {
   webView.getSettings().setGeolocationEnabled(true);
  }
  
  webView.setWebViewClient(new WebClient());
  webView.getSettings().setJavaScriptEnabled(true);
  webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
  webView.getSettings().setLightTouchEnabled(true);
  webView.getSettings().setDatabaseEnabled(true);
  // Web databases are stored under the app's own data directory.
  webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
  webView.getSettings().setDomStorageEnabled(true);
  
  // From Lollipop on, mixed content follows compatibility mode and third-party cookies are
  // accepted for this WebView.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
  {
   webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
   CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
  }
  
  if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
   webView.getSettings().setPluginState(WebSettings.PluginState.ON);
  
  webView.getSettings().setBuiltInZoomControls(zoomEnabled);
  webView.getSettings().setDisplayZoomControls(false);
  webView.getSettings().setSupportZoom(zoomEnabled);
  webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
  webView.getSettings().setUseWideViewPort(zoomEnabled);
  
  // A download is first offered to any app that can view its MIME type; if none exists, the URL
  // opens in a browser.
  webView.setDownloadListener(new DownloadListener()
  {
   public void onDownloadStart(String url, String userAgent, 
     String contentDisposition, String mimetype, 
     long contentLength)
   {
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
  
   String url = "";
   Intent intent = getIntent();
   if (intent != null)
   {
    url = intent.getStringExtra("com.mivorio.dev711371.app839063.NAVIGATION_PAGE");
   }
   if (url != null && !url.equals(""))
   {
    url = "file:///android_asset/Website624776" + url;
    webView.loadUrl(url);
   }
   else if (savedInstanceState != null)
    webView.restoreState(savedInstanceState);
   else
    webView.loadUrl(getString(R.string.Website624776_webview_content));
   
   // Requests a content ad into the layout's ad container.
   LinearLayout adLayout = findViewById(R.id.contentAdLayout);
   AdLoader.loadAd(this, adLayout, AdConfig.AdPlacementType.CONTENT, false);
 }
 
 @Override
 public void onDelayedAdLoad()
 {
  super.onDelayedAdLoad();

  // Loads the content ad into the same container as onCreate does.
  LinearLayout adLayout = findViewById(R.id.contentAdLayout);
  AdLoader.loadAd(this, adLayout, AdConfig.AdPlacementType.CONTENT, false);
 }
 
 @Override
 protected void setContentView()
 {
  setContentView(R.layout.webview_main);
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu)
 {
  getMenuInflater().inflate(R.menu.webview_options_menu, menu);
  
  // If a load began before the menu existed, the indicator is shown now, since onPageStarted found
  // no item to expand.
  refreshItem = menu.findItem(R.id.refresh);
  if (pageLoading)
   showRefreshIndicator();
  return super.onCreateOptionsMenu(menu);
 }
 
 @Override
 public boolean onOptionsItemSelected(MenuItem item)
 {
  int itemId = item.getItemId();
  if (itemId == R.id.refresh)
  {
   if (webView != null)
   {
    // Loading currentUrl rather than reloading returns from the about:blank shown after an error
    // to the real page; reload() is used only before any non-blank page has started.
    if (currentUrl != null)
    {
     webView.loadUrl(currentUrl);
    }
    else
    {
     webView.reload();
    }
   }
   return true;
  }
  
  return super.onOptionsItemSelected(item);
 }
  
 @Override
 public void onPause()
 {
  super.onPause();
  invokeNoArgWebViewMethod( "onPause" ); // onPause and onResume try to stop webView from doing anything when it's not in the foreground.
  // Cookie syncing stops while paused and restarts in onResume.
  CookieSyncManager.getInstance().stopSync();
  
  resumed = false;
 }

 @Override
 public void onResume()
 {
  super.onResume();
  invokeNoArgWebViewMethod( "onResume" );
  CookieSyncManager.getInstance().startSync();
  
  resumed = true;
 }

 @Override
 public void onBackPressed()
 {
   super.onBackPressed();
 }
 
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event)  
 {  
  // Back steps through the WebView history first and leaves the screen only when there is none.
  if(keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())  
  {  
   webView.goBack();  
   return true;  
  }  

  return super.onKeyDown(keyCode, event);  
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
 
 @Override
 public void onDestroy()
 {
  super.onDestroy();
 }

 @Override
 protected String getActivityTypeForAnalytics() 
 {
  return "Website";
 }

 @Override
 protected String getActivityTitleForAnalytics()
 {  
  return getString(R.string.Website624776_activity_title);
 }
 
 /**
  * One checker shared by all instances answers isParentReachable.
  */
 private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

 @Override
 protected boolean isParentReachable()
 {
  return parentChecker.isReachable(this, "material");
 }
 
 @Override
 public String[] getParentClassNamesArray() 
 {
  return getResources().getStringArray(R.array.activity_000_classes);
 }
 
 @Override
 protected boolean getHandleCustomWindowColor() 
 {
  return false;
 }
 
 @Override
 protected boolean isDetailActivity() 
 {
  return false;
 }
 
 @Override
 protected boolean isToolbarEnabled() 
 {
  return true;
 }
 
 @Override
 public void onSaveInstanceState(Bundle outState)
 {
  super.onSaveInstanceState(outState);
  // The WebView state is saved beside the base class's state.
  if (webView != null)
   webView.saveState(outState);
 }
 
 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
 {
  // Only request code 1 with a pending callback and origin is handled here; every other result
  // goes to the base class.
  if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null)
  {
   super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   return;
  }

  // An empty result array counts as denied. For results [GRANTED, DENIED] the loop stops at the
  // second entry and the origin is denied.
  boolean allGranted = false;
  
  if (grantResults.length > 0)
  {
   allGranted = true;
   for (int result : grantResults)
   {
    if (result != PackageManager.PERMISSION_GRANTED)
    {
     allGranted = false;
     break;
    }
   }
  }
  
  pendingLocationCallback.invoke(pendingLocationOrigin, allGranted, false);
  // Clearing both fields keeps a later permission result from invoking an old callback.
  pendingLocationCallback = null;
  pendingLocationOrigin = null;
 }
}
