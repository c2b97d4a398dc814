/*
 * Holds one converted text value, initialized empty rather than null.
 */
package com.iflytek.recognizer.outputret;

public class TextConvertInfo {

	public String content;
	public TextConvertInfo()
	{
		content="";
	}
}
