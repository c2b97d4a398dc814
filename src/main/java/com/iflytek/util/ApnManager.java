/*
 * Finds the device's preferred APN by querying the telephony carriers content provider, and picks
 * a carrier-specific strategy object once per process. getPreferredApn tries the preferred-APN
 * table, then the current-APN table, and as a last resort builds an ApnInfo from the active
 * network's extra info. readApn turns the current row of any of these cursors into an ApnInfo.
 * Carrier, MCC, MNC and the operator code are read from TelephonyHelper only when the singleton is
 * built.
 */
package com.iflytek.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
*Strategy Pattern
*/
public final class ApnManager
{       

    private Context context = null;

    private Carrier carrier = null;
    private String mcc = null;
    private String mnc = null;
    private String simOperator = null;

    private List apnList = null;
    private ApnStrategy strategy = null;

    private static final Uri URI_CARRIERS = Uri.parse("content://telephony/carriers");
    private static final Uri URI_PREFER_APN = Uri.parse("content://telephony/carriers/preferapn");
    private static final Uri URI_PREFER_APN2 = Uri.parse("content://telephony/carriers/preferapn2");
    private static final Uri URI_CURRENT_APN = Uri.parse("content://telephony/carriers/current");

    static ApnManager instance = null;

    /**
     * Lazily creates one shared instance; the Context passed on the first call is kept, and later
     * arguments are ignored.
     */
    public static ApnManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance  = new ApnManager(context);
        }

        return instance;
    }
    
    private ApnManager(Context context)
    {
        this.context = context;
        TelephonyHelper telephonyHelper = TelephonyHelper.getInstance(this.context);
        carrier = telephonyHelper.getCarrier();
        mcc = telephonyHelper.getMcc();
        mnc = telephonyHelper.getMnc();
        simOperator = telephonyHelper.getSimOperator();
        apnList = new ArrayList();
        // Each listed Carrier value maps to its own strategy; Unknown and any unlisted constant
        // fall to the default case.
        switch (carrier)
        {
            default:
            this.strategy = new DefaultStrategy(this);
            break;
            
            case China_Mobile:
                strategy = new MobileStrategy(this);
            break;

            case China_Unicom:
                strategy = new UnicomStrategy(this);
            break;

            case China_Telecom:
                strategy = new TelecomStrategy(this);
            break;
        }
    }

    public final ApnInfo getPreferredApn()
    {
       // One device model, matched by name ignoring case, reads a different preferred-APN table
       // and skips the fallback chain used below.
       if (Build.MODEL.equalsIgnoreCase("XT800"))
       {
            Cursor cursorPreferredApn = null;
            Carrier carrier = TelephonyHelper.getInstance(context).getCarrier();
            ApnInfo apnInfo = null;
            // Here the carrier is re-read, and the second preferred table is queried unless the
            // carrier is the one for MNC 03 or 05.
            switch(carrier)
            {
                default:
                cursorPreferredApn = context.getContentResolver().query(URI_PREFER_APN2,
                null, null, null, null);
                break;

                case China_Telecom:
                cursorPreferredApn = context.getContentResolver().query(URI_PREFER_APN,
                null, null, null, null);
                break;
            }
            // A null cursor gives null; an empty cursor gives a null apnInfo too, but only after
            // the cursor is closed.
            if (cursorPreferredApn != null)
            {
                if (cursorPreferredApn.getCount() > 0)
                {
                    cursorPreferredApn.moveToFirst();
                    apnInfo = readApn(cursorPreferredApn);
                }

                cursorPreferredApn.close();
                return apnInfo;
            }else
            {
                return null;
            }
       }else
       {
		// Other devices try three sources in order and return the first hit: the preferred APN
		// row, then the current APN row, then a guess from the active network.
		Cursor cursorPreferredApn = context.getContentResolver().query(URI_PREFER_APN, null, null, null, null);
           if ((cursorPreferredApn != null) && (cursorPreferredApn.getCount() > 0))
           {
               cursorPreferredApn.moveToFirst();
               ApnInfo apnInfo = readApn(cursorPreferredApn);
               cursorPreferredApn.close();
               return apnInfo;
           }
           // Reached only when the preferred cursor is null or empty; it is closed before the next
           // query.
           if (cursorPreferredApn != null)
           {
               cursorPreferredApn.close();
           }			
              Cursor cursorCurrentApn = context.getContentResolver().query(URI_CURRENT_APN, null, null, null, null);
           if ((cursorCurrentApn != null) && (cursorCurrentApn.getCount() > 0))
           {
               cursorCurrentApn.moveToFirst();
               ApnInfo apnInfo = readApn(cursorCurrentApn);
               cursorCurrentApn.close();
               return apnInfo;
           }
           if (cursorCurrentApn != null)
           {
               cursorCurrentApn.close();
           }
          // Last resort: this record is returned even when no prefix below matches, so this branch
          // never returns null, only an ApnInfo whose fields keep their defaults.
          ApnInfo simApnInfo = new ApnInfo();
           String activeExtraInfo;
           if ((activeExtraInfo = NetworkHelper.getInstance(context).getActiveExtraInfo()) != null)
           {
                // Matching is by lowercase prefix, so "3GWAP" becomes "3gwap" and takes the third
                // branch. The three names ending in wap also get a fixed proxy with port 80; the
                // three ending in net set only the APN name.
                activeExtraInfo = activeExtraInfo.toLowerCase();
               if (activeExtraInfo.startsWith("uniwap"))
              {
                   simApnInfo.setApn("uniwap");
                   simApnInfo.setProxy("10.0.0.172");
                   simApnInfo.setPort("80");				} 
              else if(activeExtraInfo.startsWith("uninet"))
              {
                   simApnInfo.setApn("uninet");
            } 
              else if(activeExtraInfo.startsWith("3gwap"))
              {
                   simApnInfo.setApn("3gwap");
                   simApnInfo.setProxy("10.0.0.172");
                   simApnInfo.setPort("80");
            } 
              else if(activeExtraInfo.startsWith("3gnet"))
              {
                   simApnInfo.setApn("3gnet");
            } 
              else if(activeExtraInfo.startsWith("cmwap"))
              {
                   simApnInfo.setApn("cmwap");
                   simApnInfo.setProxy("10.0.0.172");
                   simApnInfo.setPort("80");
            } 
              else if(activeExtraInfo.startsWith("cmnet"))
              {
                   simApnInfo.setApn("cmnet");									
              }
           }						
           return simApnInfo;
        }
    }
    /**
     * Copies each known column present in the cursor's current row into a new ApnInfo; absent
     * columns keep their defaults. The caller must position the cursor first and close it
     * afterwards.
     */
    private static ApnInfo readApn(Cursor cursor)
    {
        ApnInfo apnInfo;
        int index;
        apnInfo = new ApnInfo();
       if ((index = cursor.getColumnIndex("_id")) != -1)
       {
            // The _id value is read as a short and widened to int for setId.
            short id = cursor.getShort(index);
            apnInfo.setId(id);
       }
       if ((index = cursor.getColumnIndex("name")) != -1)
       {
            String name = cursor.getString(index);
            apnInfo.setName(name);
       }
       if ((index = cursor.getColumnIndex("apn")) != -1)
       {
            String apn = cursor.getString(index);
            apnInfo.setApn(apn);
       }
       if ((index = cursor.getColumnIndex("proxy")) != -1)
       {
            String proxy = cursor.getString(index);
            apnInfo.setProxy(proxy);
       }
       if ((index = cursor.getColumnIndex("port")) != -1)
       {
            String port = cursor.getString(index);
            apnInfo.setPort(port);
       }
       if ((index = cursor.getColumnIndex("user")) != -1)
       {
            String user = cursor.getString(index);
            apnInfo.setUser(user);
       }
       if ((index = cursor.getColumnIndex("password")) != -1)
       {
            String password = cursor.getString(index);
            apnInfo.setPassword(password);
       }
       if ((index = cursor.getColumnIndex("type")) != -1)
       {
            String type = cursor.getString(index);
            apnInfo.setType(type);
       }
       return apnInfo;
    }

}
