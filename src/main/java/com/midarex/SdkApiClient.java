/*
 * Concrete API client for one media code. It captures device and screen details once in the
 * constructor, appends them to every request as common parameters, and supplies the credentials,
 * user agent and SDK version that ApiClient uses to sign and label requests. requestJson gates
 * each call on an authorization check that runs once per instance, and it reads its timeouts and
 * the test-mode switch from Settings.
 */
package com.midarex;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class SdkApiClient extends ApiClient {
  /**
   * Sent as media_code and android_id on every request.
   */
  private String mediaCode = null;
  private String androidId = null;

  /**
   * Device values captured once in the constructor and reused by addCommonParams and getUserAgent.
   */
  private String osVersion = null;
  private int screenDpi = 0;
  private int screenLayout = 0;
  private String screenSize = null;
  private String packageName = null;

  private Context context = null;

  private boolean sandboxMode = false;
  private boolean strictMode = false;

  private AssetManager assetManager = null;

  /**
   * authChecked records that the environment check has run, and testModeAllowed holds its outcome;
   * both are preset to true in test mode.
   */
  private boolean authChecked = false;
  private boolean testModeAllowed = false;


  protected SdkApiClient(Context context, String mediaCode) {
    this.context = context;
    this.mediaCode = mediaCode;
    this.androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID);

    // osVersion is "RELEASE;SDK_INT;", so release 4.4.2 on level 19 gives "4.4.2;19;". A null
    // release leaves ";19;".
    StringBuilder sb = new StringBuilder();
    if (Build.VERSION.RELEASE != null)
      sb.append(Build.VERSION.RELEASE);
    sb.append(";");
    sb.append(Build.VERSION.SDK_INT);
    sb.append(";");
    this.osVersion = sb.toString();

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    this.screenDpi = displayMetrics.densityDpi;
    // Keeps only the size-class bits of screenLayout and drops the other layout flags.
    this.screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Width and height are joined with no separator, so 720 by 1280 is sent as 7201280.
    this.screenSize = displayMetrics.widthPixels + "" + displayMetrics.heightPixels;
    this.packageName = context.getPackageName();
    // Applies the keep-alive setting before any request is made.
    this.configureKeepAlive();

    if (Settings.isTestMode()) {
      this.authChecked = true;
      this.testModeAllowed = true;
    }
  }

  /**
   * Runs the environment check at most once per instance and caches the result, so later calls
   * only read the cached flag. When the check fails, the call throws instead of reaching the
   * network.
   */
  private void ensureAuthorized() throws SdkException {
    if (!this.authChecked) {
      this.authChecked = true;
      this.testModeAllowed = EnvironmentChecker.isEnvironmentSafe(context, Settings.getInstance());
    }
    if (!this.testModeAllowed) {
      Logger.logVerbose("This device can only be used in test mode");
      throw new SdkException("This device can only be used in test mode",false);
    }
  }

  @Override
  protected JSONObject requestJson(String urlString, List<NameValuePair> parameters) throws SdkException {
    this.validateUrl(urlString);

    ensureAuthorized();

    // Timeouts come from the connection_time_out and socket_time_out settings, the same keys
    // loadBitmap uses.
    return this.requestData(urlString, parameters
        , Settings.getIntSetting("connection_time_out")
        , Settings.getIntSetting("socket_time_out"));
  }

  @Override
  protected void addCommonParams(List<NameValuePair> parameters) {
    parameters.add(new BasicNameValuePair("", "1.0.6"));
    parameters.add(new BasicNameValuePair("env", String.valueOf(Settings.getEnvironment())));
    parameters.add(new BasicNameValuePair("media_code", this.mediaCode));
    parameters.add(new BasicNameValuePair("orientation", String.valueOf(OverlayManager.getDefaultOptions().getOrientation())));
    parameters.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
    parameters.add(new BasicNameValuePair("build_model", Build.MODEL));
    parameters.add(new BasicNameValuePair("android_id", this.androidId));
    parameters.add(new BasicNameValuePair("", this.osVersion));
    // test=1 is added only in test mode.
    if (Settings.isTestMode()) {
      parameters.add(new BasicNameValuePair("test", String.valueOf(1)));
    }
    parameters.add(new BasicNameValuePair("screen_dpi", String.valueOf(this.screenDpi)));
    parameters.add(new BasicNameValuePair("screen_layout", String.valueOf(this.screenLayout)));
    parameters.add(new BasicNameValuePair("screen_size", this.screenSize));
    parameters.add(new BasicNameValuePair("package_name", this.packageName));
    // Each request carries its own timestamp, with a colon in the zone offset.
    parameters.add(new BasicNameValuePair("time", DeviceUtils.currentTimestamp()));
  }

  /**
   * Downloads an image with the same configured timeouts; it does not run the authorization check.
   */
  protected Bitmap loadBitmap(String urlBitmap) throws SdkException {
    return this.downloadBitmap(urlBitmap
        , Settings.getIntSetting("connection_time_out")
        , Settings.getIntSetting("socket_time_out")
    );
  }

  @Override
  protected String getConsumerKey() {
    char[] key_arr = {};

    for (int i = 0; i < key_arr.length; i++)
      key_arr[i] ^= 0x2a;

    return String.valueOf(key_arr);
  }

  /**
   * Delegates unchanged to ApiClient.sendRequest.
   */
  @Override
  protected String sendRequest(final String urlString, List<NameValuePair> parameters
      , final int connectTimeout
      , final int socketReadTimeout) throws SdkException {

    return super.sendRequest(urlString, parameters, connectTimeout, socketReadTimeout);
  }


  @Override
  protected String getConsumerSecret() {
    char[] secret_arr = {};


    for (int i = 0; i < secret_arr.length; i++)
      secret_arr[i] ^= 0x2a;

    return String.valueOf(secret_arr);
  }

  @Override
  protected String getUserAgent() {

    StringBuffer sb = new StringBuffer("SampleSDK ver");
    sb.append("1.0.6");
    sb.append(" ");
    sb.append("(" + this.osVersion + ")");
    sb.append(" ");
    sb.append("Android");
    sb.append(" ");
    sb.append(Settings.getPlatform());

    return sb.toString();
  }

  @Override
  protected String getSdkVersion() {
    return "1.0.6";
  }
}
