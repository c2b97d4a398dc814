/*
 * Holds a humming search's status, message and song list; the constructor sets each to an empty
 * value, so the getters do not return null before a setter runs.
 */
package com.iflytek.recognizer.outputret;

import java.util.ArrayList;

public class HummingSearchResult {
	
	private ArrayList songs;
	private String status;
	private String message;
	public HummingSearchResult()
	{
		songs = new ArrayList();
		status = "";
		message = "";
	}
	
	
	public final ArrayList getSongs() {
		return songs;
	}


	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show
	 * through getSongs.
	 */
	public final void setSongs(ArrayList songs) {
		this.songs = songs;
	}


	public final String getStatus() {
		return status;
	}


	public final void setStatus(String status) {
		this.status = status;
	}


	public final String getMessage() {
		return message;
	}


	public final void setMessage(String message) {
		this.message = message;
	}


	/*<result>
	<items>
		<item>
		<confindence>99</confindence>
		<singername>杨臣刚</singername>
		<songname>老鼠爱大米</songname>
		</item>
		<item>
		<confindence>99</confindence>
		<singername>香香</singername>
		<songname>老鼠爱大米</songname>
		</item>
	</items>
	</result>
	 * 
	 */

}
