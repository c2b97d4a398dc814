/*
 * Singleton wrapper over the system TelephonyManager. It splits the SIM operator code into MCC and
 * MNC, maps the MNC to a Carrier, and builds a subscriber key. Each operator-based call re-reads
 * the operator code, while device and subscriber ids are cached after their first non-null read.
 */
package com.iflytek.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyHelper {
	private TelephonyManager telephonyManager = null;
	private String deviceId = null;
	private String subscriberId = null;
	private static TelephonyHelper instance = null;

	public static TelephonyHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TelephonyHelper(context);
		}
		return instance;
	}

	private TelephonyHelper(Context context) {
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public final String getSimOperator() {
		return this.telephonyManager.getSimOperator();
	}

	/**
	 * An operator code of at least five characters gives the MCC as its first three characters and
	 * the MNC as the next two. For example, "123456" gives "123" and "45"; a shorter or null code
	 * gives null.
	 */
	public final String getMcc() {
		String simOperator;
		if ((simOperator = this.telephonyManager.getSimOperator()) != null && simOperator.length() >= 5) {
			return simOperator.substring(0, 3);
		}
		return null;
	}

	public final String getMnc() {
		String simOperator;
		if ((simOperator = this.telephonyManager.getSimOperator()) != null && simOperator.length() >= 5) {
			return simOperator.substring(3, 5);
		}
		return null;
	}

	/**
	 * Only the MNC is checked: 00 or 02, 01, and 03 or 05 map to the three named carriers. Any
	 * other value, a short code or a null code gives Unknown.
	 */
	public final Carrier getCarrier() {
		String simOperator;
		String mnc = (simOperator = this.telephonyManager.getSimOperator()) != null && simOperator.length() >= 5 ? simOperator
				.substring(3, 5) : null;
		if (mnc != null) {
			if (mnc.equals("00") || mnc.equals("02")) {
				return Carrier.China_Mobile;
			}
			if (mnc.equals("01")) {
				return Carrier.China_Unicom;
			}
			if (mnc.equals("03") || mnc.equals("05")) {
				return Carrier.China_Telecom;
			}
		}

		return Carrier.Unknown;
	}

	/**
	 * Prefers a non-empty device id, then a non-empty subscriber id, and otherwise returns a fixed
	 * string of zeros.
	 */
	public final String getSubscriberKey() {
		String subscriber = null;

		if (this.deviceId == null) {
			this.deviceId = this.telephonyManager.getDeviceId();
		}

		if (this.deviceId != null && this.deviceId.length() != 0) {
			subscriber = this.deviceId;
		} else {
			if (this.subscriberId == null) {
				this.subscriberId = this.telephonyManager.getSubscriberId();
			}

			if (this.subscriberId != null && this.subscriberId.length() > 0) {
				subscriber = this.subscriberId;
			} else {
				subscriber = "000000000000000";
			}
		}

		return subscriber;
	}

}
