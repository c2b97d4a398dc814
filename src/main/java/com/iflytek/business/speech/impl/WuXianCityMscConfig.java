/*
 * Supplies the MSC engine's configuration strings for this app: the server URL from the msc.server
 * system property with a built-in default, the device ID as user ID, and comma-separated key=value
 * init and session parameters that each start with the wap_proxy value chosen by getApn.
 */
package com.iflytek.business.speech.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.iflytek.business.speech.msc.impl.MscConfig;
import com.iflytek.recognizer.VoiceRecognizer;
import com.iflytek.util.ApnInfo;
import com.iflytek.util.ApnManager;
import com.iflytek.util.NetworkHelper;

public class WuXianCityMscConfig extends MscConfig
{
  private Context mContext = null;

  public WuXianCityMscConfig(Context c) {
    super(c);
    this.mContext = c;
  }

  @Override
  public String getServerUrl()
  {
    return System.getProperty("msc.server", "http://demo.example/VocAsit.htm");
  }

  @Override
  public String getUserId() {
    TelephonyManager tm = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }

  @Override
  public String getUserPasswd()
  {
    return "\0";
  }

  @Override
  public String getInitParam(String appid, int timeout)
  {
    String config = "";

    config = config + "wap_proxy=";
    config = config + getApn();

    config = config + ",vad_enable=false,appid=" + appid + ",server_url=" + getServerUrl() + ",timeout=" + timeout + ",ptt=0,search_best_url=false";

    config = config + "\000";
    Log.i("tester --", config);
    return config;
  }

  public String getApn()
  {
    // On Wi-Fi no proxy APN is looked up.
    if (NetworkHelper.getInstance(this.mContext).getConnectedNetworkType() == ConnectivityManager.TYPE_WIFI)
    {
      return "wifi";
    }

    // Off Wi-Fi, the preferred APN name is used; with no preferred APN or one without a name,
    // "wifi" is returned as well.
    ApnInfo apn = ApnManager.getInstance(this.mContext).getPreferredApn();
    if ((apn != null) && (apn.getApn() != null))
    {
      return apn.getApn();
    }

    return "wifi";
  }

  @Override
  public String getSessionParam(String scene, int sampleRate)
  {
    String config = "";

    config = config + "wap_proxy=";
    config = config + getApn();
    config = config + ",aue=speex-wb,ssm=1,auf=audio/L16;rate=" + sampleRate;
    // The ent value uses the sample rate in kHz by integer division: 16000 gives ent=sms16k, 8000
    // gives ent=sms8k.
    config = config + ",sub=iat,ent=sms" + sampleRate / 1000 + "k";
    // The sms scene adds sch=0, rst=json and ptt=0; any other scene adds sch=1 and vascn=<scene>,
    // and flight also adds wlcsceneid and, when VoiceRecognizer has a non-empty session id,
    // wlcsessionid.
    if ("sms".equals(scene)) {
      config = config + ",sch=0,rst=json,ptt=0";
    }
    else if ("flight".equals(scene)) {
      config = config + ",sch=1";
      config = config + ",vascn=" + scene;
      config = config + ",wlcsceneid=0001";
      String session = VoiceRecognizer.getSesionId();
      if ((session != null) && (session.length() > 0))
        config = config + ",wlcsessionid=" + session;
    }
    else
    {
      config = config + ",sch=1";
      config = config + ",vascn=" + scene;
    }
    Log.i("tester --", config);
    return config;
  }
}
