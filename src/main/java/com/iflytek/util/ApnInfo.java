/*
 * Mutable record of one APN's settings, filled one field at a time through setters. Only the APN
 * name has a getter. Fields that are never set stay null, and the id stays at -1.
 */
package com.iflytek.util;

public final class ApnInfo extends BaseRecord {
	
	private String name = null;
	private String apn = null;
	/**
	 * Stays -1 when the source row has no _id column.
	 */
	private int id = -1;
	private String proxy = null;
	private String port = null;
	private String user = null;
	private String password = null;
	private String type = null;
	
	
	public ApnInfo() {

	}
	
	public final void setName(String name) {
		this.name = name;
	}

	public final String getApn() {
		return this.apn;
	}

	public final void setApn(String apn) {
		this.apn = apn;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public final void setPort(String port) {
		this.port = port;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final void setPassword(String password) {
		this.password = password;
	}
	
	public final void setType(String type) {
		this.type = type;
	}
}
