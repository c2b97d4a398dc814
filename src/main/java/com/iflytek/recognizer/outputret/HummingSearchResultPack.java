package com.iflytek.recognizer.outputret;

import java.util.ArrayList;

public class HummingSearchResultPack {
	/**
	 * Builds XML by string concatenation with no escaping, so names containing markup characters
	 * change the output structure. An empty list gives "<result></result>".
	 */
	public static String toXml(ArrayList songList){
		
		String value="<result>";
		
		for(Object element:songList)
		{
			value+="<song><songname>";
			// Throws ClassCastException if the list holds anything but SongInfo.
			value+=((SongInfo)element).getSongName();
			value+="</songname><singer>";
			value+=((SongInfo)element).getSinger();
			value+="</singer></song>";					
		}
		value+="</result>";
		return value;
	}
}
