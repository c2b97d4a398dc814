package com.iflytek.recognizer.outputret;

import java.util.ArrayList;

public class HummingSearchResultPack {
	/**
	 * Builds XML by string concatenation, escaping markup characters in the names. An empty list
	 * gives "<result></result>".
	 */
	public static String toXml(ArrayList songList){
		
		String value="<result>";
		
		for(Object element:songList)
		{
			value+="<song><songname>";
			// Throws ClassCastException if the list holds anything but SongInfo.
			value+=escape(((SongInfo)element).getSongName());
			value+="</songname><singer>";
			value+=escape(((SongInfo)element).getSinger());
			value+="</singer></song>";					
		}
		value+="</result>";
		return value;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
