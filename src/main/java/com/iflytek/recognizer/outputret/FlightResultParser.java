/*
 * Extends ResultParser to capture begin city, end city and date-time text. parse2 passes every tag
 * other than the four common ones to handleField, which matches tag names case-insensitively.
 */
package com.iflytek.recognizer.outputret;

public class FlightResultParser extends ResultParser{	
	private String beginCity ="";
	private String endCity ="";
	private String dateTime ="";
	
	public final String getBeginCity() {
		return beginCity;
	}
	public final String getEndCity() {
		return endCity;
	}
	public final String getDateTime() {
		return dateTime;
	}
	
	@Override
	protected final void handleField(String currentTag, String currentText) {
		// Other tags are ignored, and absent tags leave their field as "".
		if(currentTag.equalsIgnoreCase("begincity"))
		{
			beginCity=currentText;
		}else if(currentTag.equalsIgnoreCase("endcity"))
		{
			endCity=currentText;
		}else if(currentTag.equalsIgnoreCase("datetime"))
		{
			dateTime=currentText;
		}
	}	
	
}
