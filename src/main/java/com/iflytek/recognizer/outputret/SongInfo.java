/*
 * Holds one song's name and singer; both start as empty strings, so HummingSearchResultParser can
 * append text chunks to them.
 */
package com.iflytek.recognizer.outputret;

public class SongInfo {
	final public void setSongName(String strSongName)
	{
		songName=strSongName;
	}
	final public void setSinger(String strSinger)
	{
		singer=strSinger;
	}
	final public String getSongName()
	{
		return songName;
	}
	final public String getSinger()
	{
		return singer;
	}
	private String songName;
	private String singer;
	public SongInfo()
	{
		songName="";
		singer="";
	}
}
