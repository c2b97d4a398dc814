/*
 * Holds begin city, end city and date strings, each initialized empty rather than null.
 */
package com.iflytek.recognizer.outputret;

public class FlightInfo {
	public  String beginCity ;
	public  String endCity ;
	public  String dateTime ;
	public FlightInfo(){
		beginCity = new String();
		endCity = new String();
		dateTime = new String();
	}
}
