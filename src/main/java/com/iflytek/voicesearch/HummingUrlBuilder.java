/*
 * Builds the search request URL from a timestamp, the app id and a signature. The signature
 * encrypts appid|timestamp|subscriberKey with a key taken from the timestamp, then Base64-encodes
 * it.
 */
package com.iflytek.voicesearch;

import android.content.Context;

import com.iflytek.common.CipherUtil;
import com.iflytek.common.TimeUtils;
import com.iflytek.util.TelephonyHelper;
import com.iflytek.util.base64.Base64Util;

import java.io.UnsupportedEncodingException;

public final class HummingUrlBuilder
{
  private Context context = null;

  private static String hmAppId = "YOUR_APP_ID";

  private static String hmSignPre = "YOUR_SIGN_KEY";

  private static HummingUrlBuilder instance = null;

  /**
   * Keeps the first Context passed. Later calls return the same instance and ignore their
   * argument.
   */
  public static HummingUrlBuilder getInstance(Context context)
  {
    if (instance == null) {
      instance = new HummingUrlBuilder(context);
    }

    return instance;
  }

  private HummingUrlBuilder(Context context) {
    this.context = context;
  }

  public final String buildUrl()
  {
    // The server base can be overridden with the humming.server system property.
    String url = System.getProperty("humming.server", "http://203.0.113.10/SearchService/HummingServer/");

    String t = TimeUtils.getTimestamp();

    url = url + "?t=" + t;
    url = url + "&appid=" + hmAppId;

    String sign;
    // key = sign prefix + last three characters of the timestamp
    byte[] key = (hmSignPre + t.substring(t.length() - 3)).getBytes();

    String subscriberKey = TelephonyHelper.getInstance(this.context).getSubscriberKey();

    String dataVal = hmAppId + "|" + t + "|" + subscriberKey;
    try
    {
      sign = Base64Util.encode(CipherUtil.encrypt(dataVal.getBytes("utf-8"), key));
      // A raw '+' in a query decodes as a space, so it becomes '-'. If UTF-8 encoding fails, the
      // URL is returned without sid.
      sign = sign.replace('+', '-');

      url = url + "&sid=" + sign;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return url;
  }
}
