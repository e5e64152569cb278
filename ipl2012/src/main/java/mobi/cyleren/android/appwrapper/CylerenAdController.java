/*
 * Runs an ad phase around the host app's start and exit. invokeApplication fills a config Bundle,
 * builds the ad request URL from device and app details, and starts two threads that both run
 * run(). Public methods hand work to the fetch thread by raising volatile pending flags, and the
 * fetch thread clears each flag once it has acted on it. The timeout thread watches
 * connectionStartTime. Each screen change is made by setting viewState and posting displayUpdater
 * to the Handler. Ad bodies are fetched by openAdConnection, kept as bytes in the static cache by
 * zone id, and judged by handleAdResponse. loadMainApp ends the ad phase, either by launching
 * MainActivity or by finishing the ad activity.
 */
package mobi.cyleren.android.appwrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pririvan.ipl2012.KKR.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.ormma.view.OrmmaView;

public class CylerenAdController implements Runnable, CylerenConstants
{
  /**
   * Both threads run this same Runnable, and run() tells them apart by comparing
   * Thread.currentThread() with these two fields.
   */
  private Thread timeoutThread;
  private Thread fetchThread;

  /**
   * Maps each notification URL to "false" until the fetch thread has requested it, then to "true",
   * so a URL is requested at most once however often it is added.
   */
  Hashtable notifyUrls = new Hashtable();
  // The flags and states below are polled by the timeout and fetch threads, so they are volatile.
  volatile boolean notifyPending = false;
  /**
   * Time in milliseconds when an ad request started waiting, or 0 when none is being timed. The
   * timeout thread compares it with timeoutSeconds.
   */
  public volatile long connectionStartTime = 0L;
  /**
   * Set when a timeout fires. Once proceedTime seconds have passed since then, the timeout thread
   * leaves through loadMainApp(801).
   */
  private long proceedStartTime = 0L;
  /**
   * Screen state read when displayUpdater runs. Values set in this document: 0 waiting screen, 1
   * empty response, 2 timed out, 3 connected, 4 ad or static ad ready, 5 skip page, 6 leaving, 7
   * view-mandatory screen.
   */
  volatile int viewState;
  private String adUrl = "";
  private String zoneId = "";
  private int screenWidth = 0;
  private int screenHeight = 0;
  boolean configRequested = false;
  /**
   * Defaults to 20 seconds and is replaced by the "timeout" config value in applyConfig.
   */
  private int timeoutSeconds = 20;
  /**
   * -1 turns off the automatic proceed after a timeout. applyConfig keeps -1 when the config value
   * contains '<', and both bundles built in invokeApplication put "<proceedTime>".
   */
  private int proceedTime = -1;
  String mandatoryMessage = "Data connection unavailable";
  String retryLabel = "Retry";
  String exitLabel = "Exit";
  public volatile boolean connectionTimedOut = false;
  volatile boolean exitCachePending = false;
  volatile boolean waitingScreenPending = false;
  volatile boolean staticAdPending = false;
  volatile boolean exitAdPending = false;
  volatile boolean adRequestPending = false;
  Context context;
  CylerenAdManager adManager;
  public boolean adLoaded;
  Handler handler;
  /**
   * One runnable is reused for every state change, so it shows whatever viewState holds when it
   * runs, not the value it was posted for.
   */
  final Runnable displayUpdater = new AdStateRunnable(this);
  private String userAgent;
  public Bundle cylerenConfigBundle;
  String adResponse = "";
  public boolean adDeliverdSuccess = false;
  LinearLayout adLayout;
  CylerenAdControllerInterface controllerInterface;
  File staticAdFile = null;
  public OrmmaView adComponentView;
  /**
   * Both threads loop while this is true. Within this class it is only ever set, to true, in
   * invokeApplication.
   */
  public volatile boolean startThread;

  /**
   * These statics are shared by every controller instance, so a static ad flag, a context header
   * or a cached ad survives from the start instance into the exit instance.
   */
  public static boolean staticAdShown = false;
  public static boolean insideProgressBar = false;
  public static String cylerenContext = null;
  /**
   * Set to "start" before the main app is launched and to "end" after. Request URLs, static ad
   * templates and loadMainApp's branches all switch on it.
   */
  public static String showAt = "start";
  public static boolean cylerenAdManagerActivityForced = false;
  public static boolean closeCylerenActivity = false;
  /**
   * Raw response bytes keyed by zone id. downloadToCache skips the network for any zone already
   * present.
   */
  public static Hashtable cache = new Hashtable();
  ProgressBar progressBar;

  /**
   * new Handler() binds to the calling thread's Looper, so the controller has to be built on a
   * thread that has one, such as the main thread.
   */
  public CylerenAdController(Context context, CylerenAdManager adManager)
  {
    this.context = context; this.adManager = adManager;
   
    this.handler = new Handler();
    this.controllerInterface = new CylerenAdControllerInterface(this);
    // The screen size is copied once here. chooseAssetForScreen reads the static values again, so
    // it sees any later change.
    this.screenWidth = CylerenAdManager.width; this.screenHeight = CylerenAdManager.height;
  }

  // reqType 0 posts the ad request, 2 is a notification whose response body is not read
  InputStream openAdConnection(String url, int reqType)
  {
    String parameters = "";
    InputStream is = null;

    try
    {
      if (reqType == 0)
      {
        String newUrl = url.substring(0, url.indexOf("?")) + "?" + this.zoneId;
        parameters = url.substring(url.indexOf("?") + 1).trim();
        url = newUrl.trim();
      }

      URL urlConn = new URL(url);
      URLConnection connection = urlConn.openConnection();
      if (this.userAgent != null)
        connection.setRequestProperty("User-Agent", this.userAgent);
      // Start requests, and any request while the manager shows ads only at exit, discard the
      // stored context. The header saved from one response is therefore only sent with later end
      // requests.
      if (((reqType == 0) && (showAt.equals("start"))) || ((reqType == 0) && (this.adManager.showAdOnlyAtExit))) {
        cylerenContext = null;
      }
      if ((reqType == 0) && (cylerenContext != null) && (cylerenContext.trim().length() != 0))
      {
        connection.setRequestProperty("X-CYLEREN-CONTEXT", cylerenContext);
      }
      if ((connection instanceof HttpURLConnection))
      {
        HttpURLConnection httpconn = (HttpURLConnection)connection;
        if (reqType == 0)
        {
          // escapeForUrl leaves '&' and '=' untouched, so the form fields in the body still parse.
          String listContentStr = "" + escapeForUrl(parameters);
          httpconn.setRequestMethod("POST");
          httpconn.setDoOutput(true);
          httpconn.setDoInput(true);
          httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          // The length is taken from the same default-charset bytes that are written on the next
          // lines, so the header matches the body.
          httpconn.setRequestProperty("Content-length", "" + listContentStr.getBytes().length);
          OutputStream os = httpconn.getOutputStream();
          os.write(listContentStr.getBytes());
          os.flush(); os.close();
        }
        else
        {
          httpconn.setAllowUserInteraction(false);
          httpconn.setInstanceFollowRedirects(true);
          httpconn.setRequestMethod("GET");
        }
        // The timer is only armed if it is not already running, so a repeated request keeps its
        // first start time. Notifications never arm it.
        if ((reqType != 2) && (this.connectionStartTime == 0L))
        {
          this.connectionStartTime = System.currentTimeMillis();
          this.connectionTimedOut = false;
        }
        httpconn.connect();
        int responseCode = httpconn.getResponseCode();
        // Any response code clears the timer and marks the state connected, whatever the request
        // type, notifications included.
        this.connectionStartTime = 0L;
        this.connectionTimedOut = false;
        this.viewState = 3;
        this.handler.post(this.displayUpdater);
        // A notification's body is never read. An ad request with a status other than 200 abandons
        // the ad through loadMainApp(96). Both return null.
        if ((reqType == 2) || (responseCode != HttpURLConnection.HTTP_OK))
        {
          // a failed notification is no reason to leave the ad
          if ((responseCode != HttpURLConnection.HTTP_OK) && (reqType != 2))
          {
            loadMainApp(96, false);
          }
          is = null;
          httpconn.disconnect();
        }
        else
        {
          is = httpconn.getInputStream();
          // Only a successful ad request stores the context header.
          if ((reqType == 0) && (connection.getHeaderField("X-CYLEREN-CONTEXT") != null)) {
            cylerenContext = connection.getHeaderField("X-CYLEREN-CONTEXT");
          }
        }
      }
      else {
        throw new IOException("Not an HTTP connection");
      }
    }
    catch (Exception ex)
    {
      // A failure only clears the timer and returns null, leaving viewState unchanged. Callers
      // treat null as a failed download.
      this.connectionStartTime = 0L;
      this.connectionTimedOut = false;
    }

    return is;
  }

  /**
   * Percent-encodes just six characters and copies everything else, including '&', '=', '?' and
   * '%'. For example, "a b/c-d" becomes "a%20b%2Fc%2Dd". null returns null.
   */
  static String escapeForUrl(String dataString)
  {
    String escapedStr = null;
    if (dataString != null)
    {
      StringBuffer dataStringBuff = new StringBuffer();
      for (int i = 0; i < dataString.length(); i++) {
        char charAtI = dataString.charAt(i);
        switch (charAtI)
        {
        case '/':
          dataStringBuff.append("%2F");
          break;
        case ':':
          dataStringBuff.append("%3A");
          break;
        case '-':
          dataStringBuff.append("%2D");
          break;
        case ' ':
          dataStringBuff.append("%20");
          break;
        case '<':
          dataStringBuff.append("%3C");
          break;
        case '>':
          dataStringBuff.append("%3E");
          break;
        default:
          dataStringBuff.append(charAtI);
        }
      }
      escapedStr = dataStringBuff.toString();
    }
    return escapedStr;
  }

  /**
   * One try block covers every key, so a value that fails to parse, such as a non-numeric
   * "timeout", also skips all the keys read after it.
   */
  private void applyConfig()
  {
    try
    {
      if (this.cylerenConfigBundle != null)
      {
        if (this.cylerenConfigBundle.containsKey("minimumSessionTime")) {
          this.adManager.minimumSessionTimeInSeconds = Integer.parseInt(this.cylerenConfigBundle.get("minimumSessionTime").toString().trim());
        }
        if (this.cylerenConfigBundle.containsKey("mustSeeAdMsg")) {
          this.adManager.mustSeeAdMsg = this.cylerenConfigBundle.get("mustSeeAdMsg").toString().trim();
        }
      
          // Defaults are written back into the bundle because run() calls equals on
          // getString("viewMandatory") directly.
          if (!this.cylerenConfigBundle.containsKey("showAt")) {
          this.cylerenConfigBundle.putString("showAt", "start");
        }
        if (!this.cylerenConfigBundle.containsKey("viewMandatory")) {
          this.cylerenConfigBundle.putString("viewMandatory", "false");
        }
        if (this.cylerenConfigBundle.containsKey("timeout")) {
          this.timeoutSeconds = Integer.parseInt(this.cylerenConfigBundle.get("timeout").toString());
        }
        if ((this.cylerenConfigBundle.containsKey("proceedTime")) && (this.cylerenConfigBundle.getString("proceedTime").indexOf("<") == -1)) {
          this.proceedTime = Integer.parseInt(this.cylerenConfigBundle.get("proceedTime").toString());
        }
        if (this.cylerenConfigBundle.containsKey("viewMandatoryMessage")) {
          this.mandatoryMessage = this.cylerenConfigBundle.get("viewMandatoryMessage").toString();
        }
        if (this.cylerenConfigBundle.containsKey("viewMandatoryRetryLabel")) {
          this.retryLabel = this.cylerenConfigBundle.get("viewMandatoryRetryLabel").toString();
        }
        if (this.cylerenConfigBundle.containsKey("viewMandatoryExitLabel"))
          this.exitLabel = this.cylerenConfigBundle.get("viewMandatoryExitLabel").toString();
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Decodes with the platform default charset. A body that is blank or starts with '{' counts as
   * no ad.
   */
  private void handleAdResponse(byte[] streamBytes)
  {
    this.adResponse = new String(streamBytes);
    if ((this.adResponse.trim().length() == 0) || (this.adResponse.startsWith("{")))
    {
      this.adDeliverdSuccess = false;
      this.viewState = 1;
      this.handler.post(this.displayUpdater);
      // With no ad, the controller leaves unless the ad activity was forced; an exit instance
      // leaves in either case.
      if ((!cylerenAdManagerActivityForced) || ((this.adManager != null) && (this.adManager.runExitInstance)))
      {
      	loadMainApp(99, false);
      }
    }
    else
    {
      this.adDeliverdSuccess = true;
      this.adLoaded = true;
      this.viewState = 4;
      this.handler.post(this.displayUpdater);
    }
  }

  /**
   * Returns true without a request when the zone is already cached, and the caller then reads the
   * cached bytes. Bytes are stored only after the whole stream has been read, so a failed read
   * caches nothing.
   */
  private boolean downloadToCache(String urlString, String zoneId)
  {
    boolean adDownloaded = true;
    InputStream stream = null;
    try
    {
      if (!cache.containsKey(zoneId))
      {
        stream = openAdConnection(urlString, 0);
        if (stream != null)
          try
          {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteChunk = new byte[1024];
            int numBytesRead;
            while ((numBytesRead = stream.read(byteChunk)) != -1) {
              baos.write(byteChunk, 0, numBytesRead);
            }

            byte[] streamBytes = baos.toByteArray();
            cache.put(zoneId, streamBytes);
          }
          catch (Exception ex)
          {
            adDownloaded = false;
          }
        else {
          adDownloaded = false;
        }
      }
    }
    catch (Exception e) {
      adDownloaded = false;
    }
    finally {
      if (stream != null) {
        try {
          stream.close();
        }
        catch (IOException closeError)
        {
          // A failing close reports false even though the bytes are already in the cache.
          adDownloaded = false;
        }
      }
    }
    return adDownloaded;
  }

/**
 * Deletes any old file first so that createNewFile can succeed. If createNewFile still returns
 * false, the File is returned without being written. Any other failure leaves through
 * loadMainApp(500) and returns null.
 */
@SuppressWarnings("resource")
File writeCacheFile(String fileData, String fileName)
  {
    File cacheFile = null;
    try
    {
      File cacheDir = this.adManager.getCacheDir();
      cacheFile = new File(cacheDir, fileName);
      cacheFile.delete();
      if (cacheFile.createNewFile())
      {
        FileOutputStream fos = null;
        try
        {
          fos = new FileOutputStream(cacheFile);
          fos.write(fileData.getBytes());
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        finally {
          if (fos != null) {
            fos.close();
          }
        }
      }
      // The file is also marked for deletion when the VM exits.
      cacheFile.deleteOnExit();
    }
    catch (Exception e) {
      e.printStackTrace();
      loadMainApp(500, false);
      cacheFile = null;
    }
    return cacheFile;
  }

  private void deleteCacheFile(String fileName)
  {
    try {
      File cacheDir = this.adManager.getCacheDir();
      File cacheFile = new File(cacheDir, fileName);
      cacheFile.delete();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
@SuppressWarnings("finally")
String readAssetText(String assetName)
  {
    String textString = null;
    InputStream stream = null;
    try
    {
      stream = this.adManager.getAssets().open(assetName);
      if ((stream != null) && (stream.available() != 0)) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] byteChunk = new byte[1024];
        int numBytesRead;
        while ((numBytesRead = stream.read(byteChunk)) != -1) {
          baos.write(byteChunk, 0, numBytesRead);
        }

        byte[] streamBytes = baos.toByteArray();
        textString = new String(streamBytes);
        textString = textString.replaceAll("\n", "");
        textString = textString.replaceAll("\r", "");
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      if (stream != null) {
        try {
          stream.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }
    return textString;
  }

  /**
   * Splits on a literal delimiter, trims each piece and keeps empty pieces. For example, "a | b|"
   * with "|" gives ["a", "b", ""]. Input without the delimiter gives a single element.
   */
  private static String[] splitString(String inputString, String delimiter)
  {
    Vector strings = new Vector();

    int i = inputString.indexOf(delimiter);
    while (i >= 0) {
      strings.addElement(inputString.substring(0, i));
      inputString = inputString.substring(i + delimiter.length());
      i = inputString.indexOf(delimiter);
    }
    strings.addElement(inputString);

    String[] result = new String[strings.size()];

    if (strings.size() > 0) {
      for (int count = 0; count < strings.size(); ++count) {
        result[count] = ((String)strings.elementAt(count)).trim();
      }
    }
    return result;
  }

  // Replaces the first asset path in the template with the variant that fits the screen
  private String rewriteAssetUrls(String contentString)
  {
    String filePath = new String();
    if (contentString.indexOf("file:///android_asset/") != -1)
    {
      int pos1 = contentString.indexOf("file:///android_asset/");
      int pos2 = contentString.indexOf("\"", pos1);
      if (pos2 == -1)
      {
        filePath = "";
      }
      else
      {
        if ((pos1 != -1) && (pos2 != -1) && (pos1 != pos2))
        {
          filePath = contentString.substring(pos1 + 22, pos2);
        }
        else
        {
          filePath = "";
        }
      }
      StringBuffer filePathBuffer = new StringBuffer();
      filePathBuffer.append(contentString.substring(0, pos1 + 22)).append(chooseAssetForScreen(filePath)).append(contentString.substring(pos2));
      filePath = new String(filePathBuffer);
      contentString = filePath;
    }
    return contentString;
  }

  /**
   * Parses each "WxH" entry of supportedScreens, case-insensitively on the 'x'. Entries are then
   * ordered by width, largest first, and entries of equal width by height, largest first. The
   * first entry no larger than the screen in both dimensions is picked. filePath is expected to
   * contain a '.'.
   */
  private String chooseAssetForScreen(String filePath)
  {
    int sw = CylerenAdManager.width;
    int sh = CylerenAdManager.height;

    String[] sScreens = splitString(this.cylerenConfigBundle.get("supportedScreens").toString(), "|");

    int[] sWidths = new int[sScreens.length];
    int[] sHeights = new int[sScreens.length];

    for (int i = 0; i < sScreens.length; ++i)
    {
      String[] t = splitString(sScreens[i].toLowerCase(), "x");

      sWidths[i] = Integer.parseInt(t[0]);
      sHeights[i] = Integer.parseInt(t[1]);
    }

    // Selection sort on width. starVal, b_maxWidth and b_tmpHeight hold entry i so that it can be
    // swapped into the place of the widest entry.
    for (int i = 0; i < sScreens.length - 1; ++i) {
      int maxWidth = sWidths[i];
      int b_maxWidth = sWidths[i];
      int b_tmpHeight = sHeights[i];
      int maxWidthIndex = i;
      String starVal = sScreens[i];

      for (int k = i; k < sScreens.length - 1; ++k) {
        if (sWidths[(k + 1)] > maxWidth) {
          maxWidth = sWidths[(k + 1)];
          maxWidthIndex = k + 1;
        }
      }

      sScreens[i] = sScreens[maxWidthIndex];
      sWidths[i] = sWidths[maxWidthIndex];
      sHeights[i] = sHeights[maxWidthIndex];

      sScreens[maxWidthIndex] = starVal;
      sWidths[maxWidthIndex] = b_maxWidth;
      sHeights[maxWidthIndex] = b_tmpHeight;
    }

    // Second selection pass that only swaps entries sharing entry i's width, so the width order
    // from the first pass is kept.
    for (int i = 0; i < sScreens.length - 1; ++i) {
      int maxHeight = sHeights[i];
      int b_maxHeight = sHeights[i];
      int b_maxWidth = sWidths[i];
      int maxHeightIndex = i;
      String starVal = sScreens[i];

      for (int k = i; k < sScreens.length - 1; ++k) {
        if ((sHeights[(k + 1)] <= maxHeight) || (sWidths[(k + 1)] != b_maxWidth))
          continue;
        maxHeight = sHeights[(k + 1)];
        b_maxWidth = sWidths[(k + 1)];
        maxHeightIndex = k + 1;
      }

      sScreens[i] = sScreens[maxHeightIndex];
      sWidths[i] = sWidths[maxHeightIndex];
      sHeights[i] = sHeights[maxHeightIndex];

      sScreens[maxHeightIndex] = starVal;
      sWidths[maxHeightIndex] = b_maxWidth;
      sHeights[maxHeightIndex] = b_maxHeight;
    }

    int csw = 0;
    int csh = 0;

    // For example, with entries 352x288, 300x250 and 216x162 and a 320x480 screen, 352 is wider
    // than 320, so 300x250 is chosen.
    for (int i = 0; i < sScreens.length; ++i) {
      if ((sw >= sWidths[i]) && (sh >= sHeights[i])) {
        csw = sWidths[i];
        csh = sHeights[i];
        break;
      }
    }
    // When nothing fits, or the screen size is unknown (0), the last entry is used, which after
    // sorting is the smallest.
    if ((csw == 0) || (csh == 0) || (sw == 0) || (sh == 0)) {
      csw = sWidths[(sScreens.length - 1)];
      csh = sHeights[(sScreens.length - 1)];
    }

    String[] tempPath = splitString(filePath, ".");
    String ext = tempPath[(tempPath.length - 1)];
    String fileVal = "";
    for (int i = 0; i < tempPath.length - 1; ++i) {
      fileVal = fileVal + tempPath[i] + ".";
    }
    fileVal = fileVal.substring(0, fileVal.length() - 1);

    // Tries name_WxH.ext first, then the same name with an upper-case 'X', then the plain name.
    // The plain name is returned even if that asset does not exist.
    boolean fileExists = assetExists(fileVal + "_" + csw + "x" + csh + "." + ext);
    filePath = fileVal + "_" + csw + "x" + csh + "." + ext;

    if (!fileExists)
    {
      fileExists = assetExists(fileVal + "_" + csw + "X" + csh + "." + ext);
      filePath = fileVal + "_" + csw + "X" + csh + "." + ext;
    }
    if (!fileExists)
    {
      fileExists = assetExists(fileVal + "." + ext);
      filePath = fileVal + "." + ext;
    }

    return filePath;
  }

  /**
   * Opening and closing the asset is the existence test; an IOException means it is absent.
   */
  private boolean assetExists(String filePath)
  {
    AssetManager assetManager = this.context.getAssets();
    InputStream inputStream = null;
    boolean fileExists = true;
    try {
      inputStream = assetManager.open(filePath);
      inputStream.close();
    }
    catch (IOException ignored) {
      fileExists = false;
    }
    return fileExists;
  }

  public void cacheExitAd()
  {
    // The fetch thread shows the waiting screen on its next pass. exitCachePending is cleared
    // again after an exit ad download.
    this.waitingScreenPending = true;
    this.exitCachePending = true;
  }

  /**
   * Releases the ad WebView and empties its layout. Any error is ignored, and the view reference
   * is dropped in every case that gets this far.
   */
  public void clearAdPanel()
  {
    try
    {
      if (this.adComponentView != null)
      {
        this.adComponentView.clearCache(true);
        this.adComponentView.clearHistory();
        this.adComponentView.clearView();
        this.adComponentView.freeMemory();
      }
      if (this.adLayout != null) {
        this.adLayout.removeAllViews();
      }
      this.adComponentView = null;
    }
    catch (Exception ex)
    {
    }
  }

  public void fetchConfig()
  {
    // run() resets this after handling an ad request.
    this.configRequested = true;
  }

  public void invokeApplication()
  {
    try
    {
      this.cylerenConfigBundle = new Bundle();
      // A start instance and an exit instance get different bundles and begin with showAt "start"
      // or "end" respectively.
      if (!this.adManager.runExitInstance) {
    	  showAt="start";
    	  cylerenConfigBundle = new Bundle();
          cylerenConfigBundle.putString("appId", URLDecoder.decode("YOUR_CYLEREN_APP_ID").trim());
          cylerenConfigBundle.putString("cylerenAdParam", URLDecoder.decode("").trim());
          cylerenConfigBundle.putString("showAt", URLDecoder.decode("both").trim());
          cylerenConfigBundle.putString("timeout", URLDecoder.decode("20").trim());
          cylerenConfigBundle.putString("viewMandatory","false");
          cylerenConfigBundle.putString("proceedTime",URLDecoder.decode("<proceedTime>").trim());
          cylerenConfigBundle.putString("skipLabel", URLDecoder.decode("Skip Ad").trim());
          cylerenConfigBundle.putString("cancelLabel", URLDecoder.decode("Cancel").trim());
          
          cylerenConfigBundle.putString("minimumSessionTime","1");
          cylerenConfigBundle.putString("mustSeeAdMsg", URLDecoder.decode("You must see ad to use this app").trim());
          cylerenConfigBundle.putString("viewMandatoryMessage",URLDecoder.decode("Data connection unavailable").trim());
          cylerenConfigBundle.putString("viewMandatoryRetryLabel", URLDecoder.decode("Retry").trim());
          cylerenConfigBundle.putString("viewMandatoryExitLabel", URLDecoder.decode("Exit").trim());
          
          cylerenConfigBundle.putString("locationAds", URLDecoder.decode("true").trim());
          cylerenConfigBundle.putString("exitLabel", URLDecoder.decode("Exit").trim());

          cylerenConfigBundle.putString("staticAdPosition_start", URLDecoder.decode("0").trim());
          cylerenConfigBundle.putString("staticAdOnlyOnFailure_start", URLDecoder.decode("false").trim());
          cylerenConfigBundle.putString("staticAdTemplate_start", URLDecoder.decode("staticAd_start.txt").trim());
          
          cylerenConfigBundle.putString("staticAdPosition_end", URLDecoder.decode("0").trim());
          cylerenConfigBundle.putString("staticAdOnlyOnFailure_end", URLDecoder.decode("false").trim());
          cylerenConfigBundle.putString("staticAdTemplate_end", URLDecoder.decode("staticAd_end.txt").trim());
          cylerenConfigBundle.putString("showAds_start", URLDecoder.decode("true").trim());
          cylerenConfigBundle.putString("showAds_end", URLDecoder.decode("true").trim());
    	  cylerenConfigBundle.putString("cache", URLDecoder.decode("YOUR_CYLEREN_APP_ID").trim());
          cylerenConfigBundle.putString("supportedScreens", URLDecoder.decode("352x288%7C300x250%7C216x162%7C168x126%7C120x90").trim());
      }else{
    	  showAt="end";
    	  cylerenConfigBundle.putString("appId", URLDecoder.decode("YOUR_CYLEREN_APP_ID").trim()); 
    	  cylerenConfigBundle.putString("categoryId", URLDecoder.decode("<categoryId>").trim());
          cylerenConfigBundle.putString("cylerenAdParam", URLDecoder.decode("").trim());
          cylerenConfigBundle.putString("showAt", URLDecoder.decode("both").trim());
          cylerenConfigBundle.putString("viewMandatory","false");
          cylerenConfigBundle.putString("fetchDataMessage",URLDecoder.decode("<fetchDataMessage>").trim());
          cylerenConfigBundle.putString("adTitle", URLDecoder.decode("<adTitle>").trim());
          cylerenConfigBundle.putString("timeout", URLDecoder.decode("20").trim());
          cylerenConfigBundle.putString("proceedTime", URLDecoder.decode("<proceedTime>").trim());
          cylerenConfigBundle.putString("cancelLabel", URLDecoder.decode("Cancel").trim());
          
          cylerenConfigBundle.putString("minimumSessionTime", "1");
          cylerenConfigBundle.putString("mustSeeAdMsg", URLDecoder.decode("You must see ad to use this app").trim());
          cylerenConfigBundle.putString("viewMandatoryMessage", URLDecoder.decode("Data connection unavailable").trim());
          cylerenConfigBundle.putString("viewMandatoryRetryLabel", URLDecoder.decode("Retry").trim());
          cylerenConfigBundle.putString("viewMandatoryExitLabel", URLDecoder.decode("Exit").trim());
          cylerenConfigBundle.putString("locationAds", URLDecoder.decode("true").trim());
          cylerenConfigBundle.putString("skipLabel", URLDecoder.decode("Skip Ad").trim());
          cylerenConfigBundle.putString("exitLabel", URLDecoder.decode("Exit").trim());
          
          cylerenConfigBundle.putString("staticAdPosition_end", URLDecoder.decode("0").trim());
          cylerenConfigBundle.putString("staticAdOnlyOnFailure_end", URLDecoder.decode("false").trim());
          cylerenConfigBundle.putString("staticAdTemplate_end", URLDecoder.decode("staticAd_end.txt").trim());
          cylerenConfigBundle.putString("showAds_end", URLDecoder.decode("true").trim());
          cylerenConfigBundle.putString("supportedScreens", URLDecoder.decode("352x288%7C300x250%7C216x162%7C168x126%7C120x90").trim());
      }
      
      // The threads start before adUrl is built. That is harmless because the pending flags they
      // poll are only raised at the end of this method.
      this.startThread = true;
      if (this.timeoutThread == null)
      {
        this.timeoutThread = new Thread(this);
        this.timeoutThread.start();
      }

      if (this.fetchThread == null)
      {
        this.fetchThread = new Thread(this);
        this.fetchThread.start();
      }
      // A WebView is created here only to read the default user agent string.
      this.userAgent = new WebView(this.adManager.getApplicationContext()).getSettings().getUserAgentString();
      this.adUrl = ("http://a.cyleren.mobi/delivery/adapi.php?ua=" + escapeForUrl(this.userAgent) + "&vr=" + escapeForUrl("a0.1.6") + "&app=1&ml=html");

      // Width and height are reported as they would be in portrait, with the smaller side as sw.
      // For example, an 800x480 screen sends sw=480 and sh=800.
      if (this.screenWidth < this.screenHeight)
      {
        this.adUrl += "&sw=" + this.screenWidth;
        this.adUrl += "&sh=" + this.screenHeight;
      }
      else
      {
        this.adUrl += "&sw=" + this.screenHeight;
        this.adUrl += "&sh=" + this.screenWidth;
      }

      this.adUrl += "&vs3=1";
      this.adUrl += "&vsm=1";
      try
      {
        this.adUrl += "&pl=AN";
        // h5=1 is only added on API level 10 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
          this.adUrl += "&h5=1";
        }
        this.adUrl += "&pv=" + Build.VERSION.RELEASE + "~" + Build.VERSION.SDK;
      }
      catch (Exception ignored) {
      }
      try {
        if ((this.cylerenConfigBundle.containsKey("cylerenAdParam")) && (this.cylerenConfigBundle.getString("cylerenAdParam").trim().length() > 0))
        {
          // The extra parameter is escaped, but '&' and '=' pass through, so it can carry several
          // fields.
          this.adUrl += "&" + escapeForUrl(this.cylerenConfigBundle.getString("cylerenAdParam"));
        }
      }
      catch (Exception ignored)
      {
      }
      // Runs after the bundle is complete, so timeout, proceedTime and the messages come from it.
      applyConfig();

      TelephonyManager tm = (TelephonyManager)this.adManager.getSystemService(Context.TELEPHONY_SERVICE);

      try
      {
        // Each device value sits in its own try block, so a failing lookup only drops that one
        // parameter.
        String androidId = Settings.Secure.getString(this.adManager.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null)
          this.adUrl += "&aid=" + escapeForUrl(androidId);
      }
      catch (Exception ignored)
      {
      }
      try {
        String networkOperator = tm.getNetworkOperator();
        if (networkOperator != null)
          this.adUrl += "&no=" + escapeForUrl(networkOperator);
      }
      catch (Exception ignored)
      {
      }
      try {
        String simOperator = tm.getSimOperator();
        if (simOperator != null)
          this.adUrl += "&so=" + escapeForUrl(simOperator);
      }
      catch (Exception ignored)
      {
      }
      try {
        // Cell data is only sent when locationAds is "true" and the phone is GSM. A missing cell
        // location throws inside the try, and that parameter is skipped.
        if ((this.cylerenConfigBundle.containsKey("locationAds")) && (this.cylerenConfigBundle.getString("locationAds").toLowerCase().equals("true")) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM))
        {
          GsmCellLocation loc = (GsmCellLocation)tm.getCellLocation();

          int lac = loc.getLac();
          if (lac != -1)
            this.adUrl += "&lac=" + escapeForUrl(lac + "");
        }
      }
      catch (Exception ignored) {
      }
      try {
        if ((this.cylerenConfigBundle.containsKey("locationAds")) && (this.cylerenConfigBundle.getString("locationAds").toLowerCase().equals("true")) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM))
        {
          GsmCellLocation loc = (GsmCellLocation)tm.getCellLocation();

          int cid = loc.getCid();
          if (cid != -1)
            this.adUrl += "&ce=" + escapeForUrl(cid + "");
        }
      }
      catch (Exception ignored) {
      }
      try {
        String lc = Locale.getDefault().getLanguage();
        if (lc != null)
          this.adUrl += "&lc=" + escapeForUrl(lc);
      }
      catch (Exception ignored)
      {
      }
      try {
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
        String mn = (String)ai.loadLabel(pm);
        if (mn != null)
          this.adUrl += "&mn=" + escapeForUrl(mn);
      }
      catch (Exception ignored)
      {
      }

      // A staticAdPosition of "1" for the current phase shows the static ad instead of requesting
      // one. Both bundles here set "0", so the waiting screen and request path is taken.
      if (((this.cylerenConfigBundle.containsKey("staticAdPosition_start")) && (showAt.equalsIgnoreCase("start")) && (this.cylerenConfigBundle.get("staticAdPosition_start").equals("1"))) || ((this.cylerenConfigBundle.containsKey("staticAdPosition_end")) && (showAt.equalsIgnoreCase("end")) && (this.cylerenConfigBundle.get("staticAdPosition_end").equals("1"))))
      {
        showStaticAd();
      }
      else {
        this.waitingScreenPending = true;
        fetchConfig();
      }
      return;
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * A position of "2" means a static ad on failure. Before the main app starts, the start template
   * is shown unless the activity was forced. After it starts, the end template is shown if no ad
   * was delivered. In both cases only if no static ad is already up.
   */
  public void loadMainApp(int errorCode, boolean cylerenAdManagerActivityForced)
  {
    try
    {
      if ((this.adManager.appActivityStarted) || (this.adDeliverdSuccess))
      {
        if ((this.adManager.appActivityStarted) && (!this.adDeliverdSuccess) && (!staticAdShown) && (this.cylerenConfigBundle.get("staticAdPosition_end").equals("2")))
        {
          showStaticAd();
          return;
        }
      }
      else
      {
        try
        {
          if ((!cylerenAdManagerActivityForced) && (!staticAdShown) && (this.cylerenConfigBundle.get("staticAdPosition_start").equals("2")))
          {
            showStaticAd();

            return;
          }
        }
        catch (Exception ignored) {
        }
      }
      // From here on the ad phase is over: state 6 is posted, and the cached ad and the generated
      // HTML files are removed so the next request fetches a fresh ad.
      this.viewState = 6;
      this.handler.post(this.displayUpdater);

      if (showAt.equals("start")) {
        this.adManager.appActivityStarted = true;
      }
      if ((this.cylerenConfigBundle.containsKey("appId")) && (cache.containsKey(this.cylerenConfigBundle.get("appId").toString())))
      {
        cache.remove(this.cylerenConfigBundle.get("appId").toString());
      }
      deleteCacheFile("startAd.html");
      deleteCacheFile("endAd.html");
      if (showAt.equals("start"))
      {
        // The ad activity is finished here only when the bundle's showAt is "start" and no static
        // end ad is wrapped. Both bundles built in invokeApplication set "both".
        if ((this.cylerenConfigBundle.containsKey("showAt")) && (this.cylerenConfigBundle.getString("showAt").equals("start")))
        {
          if ((!this.adManager.wrapStaticAdForEnd) && (!this.adManager.isAdActivityFinished)) {
            this.adManager.finish();
          }
        }
        if (cylerenAdManagerActivityForced)
        {
          // A forced call reopens the ad manager activity when end ads are wanted or an end static
          // ad position other than "0" is set.
          if ((this.cylerenConfigBundle.containsKey("showAt")) && (((!this.cylerenConfigBundle.getString("showAt").equals("start")) && (this.adManager.wrapAd)) || (!this.cylerenConfigBundle.getString("staticAdPosition_end").equals("0"))))
          {
            CylerenAdController.cylerenAdManagerActivityForced = cylerenAdManagerActivityForced;
            Intent intent = new Intent(this.context, CylerenAdManager.class);
            this.adManager.startActivity(intent);
          }
        }
        CylerenAdController.staticAdShown = false;
        Intent mainActivity = new Intent(this.context,MainActivity.class);
        // showAt becomes "end" before MainActivity is launched, so any later request or
        // loadMainApp call takes the exit path.
        showAt="end";
        
        this.adManager.startActivity(mainActivity);

        // Prepares the exit ad while the main app runs. A static end ad at position "1" is shown
        // directly. Otherwise the ad is pre-fetched, but only when the "cache" value is not a
        // "<...>" placeholder.
        if (((this.adManager.wrapAd) || (this.adManager.wrapStaticAdForEnd)) && (this.cylerenConfigBundle != null) && (this.cylerenConfigBundle.containsKey("showAt")) && ((this.cylerenConfigBundle.getString("showAt").equals("both")) || (this.cylerenConfigBundle.getString("showAt").equals("end"))))
        {
          if (this.cylerenConfigBundle.get("staticAdPosition_end").equals("1"))
          {
            showStaticAd();
          }
          else if ((this.cylerenConfigBundle.containsKey("cache")) && (this.cylerenConfigBundle.getString("cache").indexOf("<") == -1))
          {
            cacheExitAd();
          }
        }
      } else {
        // The exit path finishes the ad activity and, depending on the manager's flags, ends the
        // process.
        CylerenAdController.cylerenAdManagerActivityForced = false;
        if (!this.adManager.isAdActivityFinished) {
          this.adManager.finish();
        }
        if (this.adManager.callSystemExit) {
          System.exit(0);
        }
        if (this.adManager.callKillProcess)
          android.os.Process.killProcess(android.os.Process.myPid());
      }
    }
    catch (Exception ignored)
    {
    }
  }

  // The timeout thread watches the connection; the fetch thread handles the pending requests
  public void run()
  {
    try
    {
      while (this.startThread) {
        if (Thread.currentThread() == this.timeoutThread)
        {
          // A timeout only fires while the waiting screen is up (state 0). It clears the timer and
          // starts the proceed countdown.
          if ((this.connectionStartTime != 0L) && (System.currentTimeMillis() - this.connectionStartTime > this.timeoutSeconds * 1000) && (this.viewState == 0))
          {
            this.connectionStartTime = 0L;
            this.connectionTimedOut = true;
            this.proceedStartTime = System.currentTimeMillis();
            this.viewState = 2;
            this.handler.post(this.displayUpdater);
 
          }
          else if ((this.connectionTimedOut) && (this.cylerenConfigBundle.getString("viewMandatory").equals("false")) && (this.proceedTime != -1) && (this.proceedStartTime != 0L) && (System.currentTimeMillis() - this.proceedStartTime >= this.proceedTime * 1000))
          {
            // Reached once proceedTime seconds have passed since the timeout, with viewMandatory
            // "false" and proceedTime not -1. All timers are cleared before leaving, so this fires
            // once per timeout.
            this.proceedStartTime = 0L;
            this.connectionStartTime = 0L;
            this.connectionTimedOut = false;
            loadMainApp(801, false);

            continue;
          }
        }
        if (Thread.currentThread() == this.fetchThread) {
          if (this.notifyPending)
          {
            // Each URL is marked "true" before its request is sent, so it is not sent again even
            // if that request fails.
            Iterator iter = this.notifyUrls.keySet().iterator();
            while (iter.hasNext()) {
              String key = iter.next().toString();
              if ((this.notifyUrls.containsKey(key)) && (((String)this.notifyUrls.get(key)).equals("false")))
              {
                this.notifyUrls.put(key, "true");
                openAdConnection(key, 2);
              }
            }
            this.notifyPending = false;
          }

          // In the same pass the waiting screen is shown first, then any ad request is sent.
          if (this.waitingScreenPending)
          {
            showWaitingScreen();
            this.waitingScreenPending = false;
          }

          if (this.adRequestPending)
          {
            // appId is the zone id and also the cache key. Without it the controller leaves
            // through loadMainApp(201).
            if (this.cylerenConfigBundle.containsKey("appId"))
            {
              this.zoneId = this.cylerenConfigBundle.get("appId").toString();
              CylerenAdController.staticAdShown = false;
              boolean downloaded = downloadToCache(this.adUrl + "&showat=" + escapeForUrl(showAt) + "&zoneid=" + escapeForUrl(this.cylerenConfigBundle.get("appId").toString()), this.cylerenConfigBundle.get("appId").toString());

              if (downloaded)
              {
                handleAdResponse((byte[])cache.get(this.cylerenConfigBundle.get("appId").toString()));
              }
              else if (this.cylerenConfigBundle.getString("viewMandatory").equals("true"))
              {
                // In the exit phase, or in an exit instance, a failed mandatory ad does not block
                // the user with the retry screen; the controller leaves through loadMainApp(121).
                if ((showAt.equalsIgnoreCase("end")) || (this.adManager.runExitInstance)) {
                  loadMainApp(121, false);
                } else {
                  showViewMandatory();
                }
              }
              else {
                loadMainApp(200, false);
              }
            }
            else {
              loadMainApp(201, false);
            }
            this.configRequested = false;
            this.adRequestPending = false;
          }

          if (this.exitAdPending)
          {
            CylerenAdController.staticAdShown = false;
            // The exit ad's zone is the "cache" config value, and that value is appended to the
            // URL without escaping.
            this.zoneId = this.cylerenConfigBundle.getString("cache").trim();
            boolean downloaded = downloadToCache(this.adUrl + "&showat=" + "end" + "&zoneid=" + this.zoneId, this.zoneId);

            if (downloaded)
            {
              handleAdResponse((byte[])cache.get(this.zoneId));
            }
            else
              loadMainApp(901, false);

            this.exitCachePending = false;
            this.exitAdPending = false;
          }

          // The template is only written while staticAdShown is true, into staticAd.html for
          // either phase, and state 4 is posted once it is ready.
          if (this.staticAdPending)
          {
            if (showAt.equals("start"))
            {
              if (CylerenAdController.staticAdShown)
              {
                this.staticAdFile = writeCacheFile(rewriteAssetUrls(readAssetText(this.cylerenConfigBundle.get("staticAdTemplate_start").toString())), "staticAd.html");

                this.viewState = 4;
                this.handler.post(this.displayUpdater);
              }
            }
            else if (CylerenAdController.staticAdShown)
            {
              this.staticAdFile = writeCacheFile(rewriteAssetUrls(readAssetText(this.cylerenConfigBundle.get("staticAdTemplate_end").toString())), "staticAd.html");

              this.viewState = 4;
              this.handler.post(this.displayUpdater);
            }

            this.staticAdPending = false;
          }
        }
      }
    }
    catch (Exception ex)
    {
    }
  }

  public void showStaticAd()
  {
    // Only marks the static ad as wanted and asks for the waiting screen. staticAdPending is not
    // raised here.
    CylerenAdController.staticAdShown = true;
    this.waitingScreenPending = true;
  }

  public void showViewMandatory()
  {
    this.viewState = 7;
    this.handler.post(this.displayUpdater);
  }

  public void showWaitingScreen()
  {
    this.viewState = 0;
    this.handler.post(this.displayUpdater);
  }
}
