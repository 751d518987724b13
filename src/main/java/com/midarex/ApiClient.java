/*
 * Sends form-encoded POST requests signed with a two-legged OAuth 1.0 HMAC-SHA1 Authorization
 * header, and unwraps the JSON envelope the server returns. It also has a plain GET helper for
 * images. requestData calls sendRequest, which validates the URL, lets the subclass append common
 * parameters through addCommonParams, and signs the final parameter list together with the URL
 * query via buildAuthHeader. sendRequest then posts the body, checks the status with
 * checkResponseCode and reads the body. Subclasses supply the consumer key and secret, user agent,
 * SDK version and common parameters, and implement requestJson as their entry point. Network,
 * status and parsing failures are reported as SdkException, and the class keeps no fields of its
 * own.
 */
package com.midarex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

 abstract class ApiClient {
  /**
   * Drains the stream in 4 KB chunks, closes it and decodes the bytes as UTF-8. A null stream,
   * which getErrorStream gives when there is no error body, yields null rather than throwing.
   */
  private static String readStream(InputStream is) throws IOException {
    if (is != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int len;
      while ((len = is.read(buf)) > 0) {
        baos.write(buf, 0, len);
      }
      is.close();
      String charset = "UTF-8";
      return new String(baos.toByteArray(), charset);
    } else {
      return null;
    }
  }

  /**
   * Keys HMAC-SHA1 with the UTF-8 bytes of keyString, signs the UTF-8 bytes of baseString and
   * Base64-encodes the digest. The two checked crypto exceptions are rethrown as RuntimeException.
   */
  static private String hmacSha1Base64(String baseString, String keyString) {
    try {
      Key key = new SecretKeySpec(getUtf8Bytes(keyString), "HmacSHA1");
      Mac mac = Mac.getInstance(key.getAlgorithm());
      mac.init(key);
      return base64Encode(mac.doFinal(getUtf8Bytes(baseString)));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeyException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Produces the Authorization header value. The signing key is the consumer secret followed by
   * '&' with an empty token part, as OAuth 1.0 requires when no access token is used. A fresh
   * random UUID nonce and the current time in whole seconds are drawn on each call, so the header
   * must be rebuilt for every request.
   */
  static private String buildAuthHeader(String url, String httpMethod, List<NameValuePair> params, String consumerKey, String consumerSecret) {
    String signingKey = consumerSecret + '&';
    TreeMap<String, String> oauthParams = new TreeMap<String, String>();
    oauthParams.put("oauth_consumer_key", consumerKey);
    oauthParams.put("oauth_nonce", UUID.randomUUID().toString());
    oauthParams.put("oauth_signature_method", "HMAC-SHA1");
    oauthParams.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauthParams.put("oauth_version", "1.0");
    String signatureBase = buildSignatureBase(url, httpMethod, params, oauthParams);
    String signature = hmacSha1Base64(signatureBase, signingKey);
    // The signature is added only after the base string is built, so it never signs itself. The
    // TreeMap then places it between oauth_nonce and oauth_signature_method in the header.
    oauthParams.put("oauth_signature", signature);
    return buildOAuthHeader("", oauthParams);
  }

  /**
   * Builds the signature base string as METHOD & encoded normalized URL & encoded parameter
   * string. Post parameters, the URL's own query pairs (decoded first) and the oauth_* values are
   * merged into one list, so the server can recompute the same string from what it receives.
   */
  private static String buildSignatureBase(String urlString, String httpMethod,
                                           List<NameValuePair> postParams, TreeMap<String, String> oauthParams) {
    URI uri = URI.create(urlString);
    String url = normalizeUrl(uri);

    List<NameValuePair> allParams;

    if (postParams != null) {

      // Copies the list so the oauth_* entries added below do not leak into the caller's form
      // body.
      allParams = new ArrayList<NameValuePair>(postParams);
    } else
      allParams = new ArrayList<NameValuePair>();

    String query = uri.getQuery();
    if (query != null) {
      // Query pairs are percent-decoded here and re-encoded below, so a value already escaped in
      // the URL is not encoded twice.
      String[] pairs = query.split("&");
      for (String pair : pairs) {
        String[] parts = pair.split("=", 2);
        allParams.add(new BasicNameValuePair(percentDecode(parts[0]), percentDecode(parts[1])));
      }
    }

    for (String key : oauthParams.keySet()) {
      allParams.add(new BasicNameValuePair(key, oauthParams.get(key)));
    }

    // Sorts by name only. Collections.sort is stable, so entries that share a name keep their
    // insertion order: post parameters, then query, then oauth.
    Collections.sort(allParams, new Comparator<NameValuePair>() {
      public int compare(NameValuePair npA, NameValuePair npB) {
        return npA.getName().compareTo(npB.getName());
      }
    });

    String normalizedRequestParms = "";

    boolean first = true;
    for (NameValuePair param : allParams) {
      if (!first) {
        normalizedRequestParms += "&";
      }
      // Each name and value is encoded here, and the joined string is encoded again at the end, so
      // a '=' in this list appears as %3D in the base string.
      normalizedRequestParms +=
          percentEncode(param.getName()) + "=" + percentEncode(param.getValue());
      first = false;
    }
    return httpMethod + "&" + percentEncode(url) + "&" + percentEncode(normalizedRequestParms);
  }

  /**
   * Writes OAuth realm="..." followed by ,key="value" for each entry in TreeMap key order. Keys go
   * out raw and only values are percent-encoded, so a Base64 signature's '+', '/' and '=' become
   * %2B, %2F and %3D.
   */
  private static String buildOAuthHeader(String realm, TreeMap<String, String> oauthParams) {
    String oauthHeader = "OAuth realm=\"" + realm + "\"";

    for (String key : oauthParams.keySet()) {
      String value = percentEncode(oauthParams.get(key));
      oauthHeader += "," + key + "=\"" + value + "\"";
    }
    return oauthHeader;
  }

  static private String normalizeUrl(URI uri) {
    String scheme = uri.getScheme();
    String host = uri.getHost();

    if ((scheme.equals("http") && uri.getPort() != -1 && uri.getPort() != 80) ||
        (scheme.equals("https")) && uri.getPort() != -1 && uri.getPort() != 443) {
      return scheme.toLowerCase(Locale.ENGLISH) + "://" + host.toLowerCase(Locale.ENGLISH) + ":" + uri.getPort() + uri.getPath();
    } else {
      return scheme.toLowerCase(Locale.ENGLISH) + "://" + host.toLowerCase(Locale.ENGLISH) + uri.getPath();
    }
  }

  /**
   * Maps the accumulated bit string onto the Base64 alphabet six bits at a time, after
   * zero-padding it to a whole number of groups, then pads the output with '=' to a multiple of
   * four characters.
   */
  private static String base64Encode(byte[] binaryData) {
    StringBuffer bits = new StringBuffer();

    for (int i = 0; i < binaryData.length; i++) {

      String tmp = Integer.toBinaryString(binaryData[i] & 255);
      int tmpInt = Integer.parseInt(tmp);
      bits.append(String.format("", tmpInt));

    }


    // Zero-pads to a whole number of six-bit groups; for example, 8 bits become 12, which gives
    // two characters.
    while ((bits.length() % 6) != 0) {
      bits.append("0");
    }

    final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    // each group of 6 bits maps to one character of the alphabet
    StringBuffer encoded = new StringBuffer();
    for (int i = 0; i <= (bits.length() - 6); i += 6) {
      // Parses the six '0'/'1' characters as a base-2 number from 0 to 63, which indexes the
      // 64-character alphabet.
      int charIndex = Integer.valueOf(bits.substring(i, i + 6), 2);
      encoded.append(alphabet.substring(charIndex, charIndex + 1));
    }

    // For example, two characters grow to four with "==" appended.
    while ((encoded.length() % 4) != 0) {
      encoded.append("=");
    }

    return encoded.toString();
  }

  /**
   * Fails fast on any status whose decimal text does not start with "20": 200 and 204 pass, while
   * 302, 404 or 500 throw. When the error body can be read it is appended to the exception
   * message, and the X-Request-Noretry check supplies the exception's second argument.
   */
  private void checkResponseCode(HttpURLConnection connection)
      throws SdkException {
    try {
      // getResponseCode can itself throw IOException, which is handled by the outer catch.
      String code = String.valueOf(connection.getResponseCode());
      if (!code.startsWith("20")) {
        String errorMessage = "";
        try {
          Logger.logDebugWithTag(this.getClass().toString(), "Response code check : try to get error stream for error");
          errorMessage = readStream(connection.getErrorStream());
        } catch (IOException e) {
          Logger.logError("Response code check : Failed to get error stream");
        }
        throw new SdkException("Response code " + code + " " + errorMessage,this.hasNoRetryHeader(connection));
      }

    } catch (IOException e) {
      throw new SdkException("Problem in retrieving the responseCode " + e.getClass() + " " + e.getMessage(), this.hasNoRetryHeader(connection));
    }
  }

  /**
   * Looks for a header name that exactly matches X-Request-Noretry, case-sensitively; the header
   * value is ignored. The null key that HttpURLConnection uses for the status line is skipped.
   */
  private boolean hasNoRetryHeader(URLConnection connection){
    Map<String, List<String>> headers = connection.getHeaderFields();
    if (headers != null) {
      for (String key : headers.keySet()) {
        Logger.logDebugWithTag(ApiClient.class.toString(), "Detect retry header " + key);
        if (key != null && key.equals("X-Request-Noretry")) {
          Logger.logDebugWithTag(ApiClient.class.toString(), "No Retry header is detected X-Request-Noretry");
          return true;
        }
      }
    }
    return false;
  }
  // remove redundant parameters for logging
  private String getPathFromUrl(String url) {
    if (url.indexOf("?") > -1) {
      return url.substring(url.lastIndexOf('/'), url.indexOf("?"));
    } else {
      return url.substring(url.lastIndexOf('/'));
    }
  }

  /**
   * Builds an application/x-www-form-urlencoded body with URLEncoder, so spaces become '+', and a
   * null value yields just "name=". The output is pure ASCII, which sendRequest relies on when it
   * sizes the body.
   */
  private static String formEncode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
    StringBuilder encodedParams = new StringBuilder();
    boolean first = true;
    for (NameValuePair pair : pairs) {
      if (first) {
        first = false;
      } else {
        encodedParams.append("&");
      }
      encodedParams.append(URLEncoder.encode(pair.getName(), "UTF-8"));
      encodedParams.append("=");
      if (pair.getValue() != null) {
        encodedParams.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
      }
    }
    return encodedParams.toString();
  }

  private static byte[] getUtf8Bytes(String input) {
    try {
      return input.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Encodes for OAuth: URLEncoder output with '+' replaced by %20, so spaces appear as %20.
   * String.valueOf turns a null value into the literal text null before encoding.
   */
  private static String percentEncode(String value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Used for URL query pairs; URLDecoder also turns '+' into a space.
   */
  private static String percentDecode(String value) {
    try {
      return URLDecoder.decode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The secret half of the signing key; buildAuthHeader appends '&' to it.
   */
  abstract protected String getConsumerSecret();

  /**
   * Sent as the User-Agent header on every POST.
   */
  abstract protected String getUserAgent();

  /**
   * Sent as the Sdk-Version header on every POST.
   */
  abstract protected String getSdkVersion();

  /**
   * Fetches an image with a plain GET and decodes it with BitmapFactory, which returns null for
   * data it cannot decode. A null or empty URL, or a null stream, returns null instead of
   * throwing. URL and I/O errors become SdkException with false as the second argument.
   */
  protected Bitmap downloadBitmap(String urlBitmap, int connectTimeout, int socketReadTimeout) throws SdkException {
    if (urlBitmap != null && urlBitmap.length() > 0) {
      try {

        Logger.logDebugWithTag(ApiClient.class.toString(), "Getting URL from urlBitmap " + urlBitmap);
        URL url = new URL(urlBitmap);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "close");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(socketReadTimeout);

        InputStream stream = connection.getInputStream();

        if (stream != null) {
          Bitmap bitmap = BitmapFactory.decodeStream(stream);
          connection.disconnect();
          return bitmap;
        }

      } catch (MalformedURLException e) {
        Logger.logException(ApiClient.class.toString(), "Error loading bitmap", e);
        throw new SdkException("Error loading bitmap", false);
      } catch (IOException e) {
        Logger.logException(ApiClient.class.toString(), "Error loading bitmap", e);
        throw new SdkException("Error loading bitmap", false);
      }
    }

    return null;
  }

  /**
   * Entry point for subclasses; SdkApiClient validates the URL, checks authorization, then
   * delegates to requestData.
   */
  protected abstract JSONObject requestJson(String url, List<NameValuePair> parameters) throws SdkException;

  /**
   * Expects a JSON envelope with code, optional message and data, and returns only the data object
   * when code starts with "20". For example, code "200" returns data, while "404" or a body
   * without code throws SdkException. A missing or non-object data field raises JSONException,
   * which ends in the parse-error branch.
   */
  protected JSONObject requestData(final String url
      , List<NameValuePair> parameters
      , final int connectTimeout
      , final int socketReadTimeout) throws SdkException {

    Logger.logDebug("[API] call");

    String content = sendRequest(url, parameters, connectTimeout, socketReadTimeout);
    if (content == null) {
      Logger.logError("Response from server is null");
      throw new SdkException("url=[" + url + "] Response content from server is null",false);
    }

    try {
      Logger.logDebug("[API] response handling");
      long curTime = System.currentTimeMillis();
      JSONObject jsonObj = new JSONObject(content);
      if (jsonObj.has("code")) {
        if (jsonObj.getString("code").startsWith("20")) {
          if (jsonObj.has("message")) {
            Logger.logDebug("[API] response [" + jsonObj.getString("message") + "]");
          }
          jsonObj = jsonObj.getJSONObject("data");
          Logger.logTiming(ApiClient.class.toString(), getPathFromUrl(url) + " to generate JSON response from api", curTime);
          return jsonObj;
        } else {
          String message = "Error API call code=[" + jsonObj.getString("code") + "]";
          if (jsonObj.has("message")) {
            message += " message=[" + jsonObj.getString("message") + "]";
          }
          Logger.logError(message);
          throw new SdkException("url=[" + url + "] " + message,false);
        }
      } else {
        Logger.logError("Server response syntax error");
        throw new SdkException("url=[" + url + "] Server response syntax error",false);
      }
    } catch (JSONException e) {
      String logMessage = "API response : " + content;
      // The raw body is logged at most 1000 characters, so a large response does not flood the
      // log.
      if (logMessage.length() > 1000) {
        logMessage = logMessage.substring(0, 1000);
      }
      Logger.logException(this.getClass().toString(), logMessage, e);
      Logger.logError("Error in raw content");
      throw new SdkException("url=[" + url + "] Response parsing error " + e.getClass() + " " + e.getMessage(),false);
    }
  }

  /**
   * Performs the signed POST and returns the raw body text. Common parameters must be appended
   * before signing, because the signature covers every form field and the URL query, and the same
   * list is then form-encoded as the body. The caller's list is modified in place. A non-20x
   * status throws in checkResponseCode before any body is read.
   */
  protected String sendRequest(final String urlString
      , List<NameValuePair> parameters
      , final int connectTimeout
      , final int socketReadTimeout) throws SdkException {
    long curTimeSendRequest = System.currentTimeMillis();
    validateUrl(urlString);
    if (parameters == null) {
      parameters = new ArrayList<NameValuePair>();
    }
    addCommonParams(parameters);
    // This query is part of the signed URL, so buildSignatureBase folds it into the parameter
    // string as well.
    String url = urlString + "?xoauth_requestor_id=";
    Logger.logDebugWithTag(this.getClass().toString(), "API call " + url + " with POST parameters :");
    if (!parameters.isEmpty()) {
      for (int i = 0; i < parameters.size(); i++) {
        Logger.logDebugWithTag(this.getClass().toString(), "     " + parameters.get(i).getName() + " = [" + parameters.get(i).getValue() + "]");
      }
    }
    Header[] headers = new Header[]{
        new BasicHeader("Content-Type", "application/x-www-form-urlencoded"),
        new BasicHeader("Authorization", buildAuthHeader(url, "POST", parameters, getConsumerKey(), getConsumerSecret())),
        new BasicHeader("Accept-Encoding", "identity"),
        new BasicHeader("User-Agent", getUserAgent()),
        new BasicHeader("Connection", "close"),
        new BasicHeader("Sdk-Version", getSdkVersion())
    };

    Logger.logDebugWithTag(this.getClass().toString(), " with headers :");
    for (Header h : headers) {
      // credentials are not written to the log
      String value = "Authorization".equals(h.getName()) ? "***" : h.getValue();
      Logger.logDebugWithTag(this.getClass().toString(), "     " + h.getName() + " = " + value);
    }

    try {
      long curTime = System.currentTimeMillis();
      String encodedParams = formEncode(parameters);
      URL urlObj = new URL(url);

      HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setUseCaches(false);
      // Declares the exact body size up front. getBytes with the default charset gives the same
      // count as the UTF-8 writer below, because formEncode emits only ASCII.
      connection.setFixedLengthStreamingMode(encodedParams.getBytes().length);
      for (Header header : headers) {
        connection.setRequestProperty(header.getName(), header.getValue());
      }
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(socketReadTimeout);

      //send string post data
      OutputStream os = connection.getOutputStream();
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      writer.write(encodedParams);
      //flush writer
      writer.close();
      //close output stream
      os.close();
      // Runs after the body is written and closed; from here on, content is read only for statuses
      // that passed the check.
      checkResponseCode(connection);

      String content = null;

      try {
        Logger.logDebugWithTag(this.getClass().toString(), url + " API try to get input stream");
        InputStream in = connection.getInputStream();

        Logger.logTiming(ApiClient.class.toString(), getPathFromUrl(url) + " API CONNECT", curTime);
        long readStartTime = System.currentTimeMillis();
        content = readStream(in);
        Logger.logTiming(ApiClient.class.toString(), getPathFromUrl(url) + " API RESPONSE READ" + " size = " + content.length() + " " + connection.getContentLength(), readStartTime);


      } catch (IOException e) {
        try {
          Logger.logDebugWithTag(this.getClass().toString(), url + " API try to get error stream for error");
          content = readStream(connection.getErrorStream());
        } catch (IOException e1) {
          String errorContent = "Problem in encoding or the connection was aborted " + e.getClass();
          Logger.logError(errorContent);
          Logger.logException(this.getClass().toString(), "url=[" + url + "]", e);
          throw new SdkException(errorContent + " " + e.getMessage(),false);
        }

      } finally {
        // Runs whether or not reading succeeded, so the connection is released on both paths.
        connection.disconnect();
      }

      Logger.logTiming(ApiClient.class.toString(), getPathFromUrl(url) + " API called TOTAL", curTimeSendRequest);


      return content;

    } catch (IOException e) {
      String errorContent = "Problem in encoding or the connection was aborted " + e.getClass();
      Logger.logError(errorContent);
      Logger.logException(this.getClass().toString(), "url=[" + url + "]", e);
      throw new SdkException(errorContent + " " + e.getMessage(),false);
    } catch (RuntimeException e) {
      Logger.logError("RuntimeException " + e.getClass());
      Logger.logException(this.getClass().toString(), "url=[" + url + "]", e);
      throw new SdkException("Runtime exception when calling API " + e.getClass() + " " + e.getMessage(),false);
    }
  }

  abstract protected void addCommonParams(List<NameValuePair> parameters);

  /**
   * On API levels before FROYO (8), turns off HTTP keep-alive for the whole process through the
   * http.keepAlive system property; newer levels are left unchanged.
   */
  protected void configureKeepAlive() {
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
      System.setProperty("http.keepAlive", "false");
    }
  }

  /**
   * Rejects only null or empty strings; the format is checked later, when new URL or URI.create
   * parses it.
   */
  protected void validateUrl(String urlString) throws SdkException {
    if (urlString == null || urlString.length() == 0) {
      throw new SdkException("The url can't be null or empty",false);
    }
  }

  /**
   * Sent as oauth_consumer_key and read again on every sendRequest call.
   */
  abstract protected String getConsumerKey();

}
