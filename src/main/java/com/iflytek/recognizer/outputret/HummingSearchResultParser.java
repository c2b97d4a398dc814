/*
 * Parses humming search XML with SAX into SongInfo objects: HummingHandler starts a song at each
 * item element, appends singername and songname text to it, and adds it to songs when the item
 * closes. The handler writes straight into the parser's currentSong and songs fields, so one
 * handler serves one parser and one parse at a time.
 */
package com.iflytek.recognizer.outputret;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HummingSearchResultParser {
	
	private String sampleXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><items><item><confindence>99</confindence><singername>杨臣刚</singername><songname>老鼠爱大米</songname></item><item><confindence>99</confindence><singername>香香</singername><songname>老鼠爱大米</songname></item></items></result>";
	/**
	 * Filled by HummingHandler and never cleared, so each further parse3 call appends to the songs
	 * already in the list.
	 */
	ArrayList songs;
	SongInfo currentSong = null;
	
	public HummingSearchResultParser(){
		songs = new ArrayList();
	}
	public final ArrayList getSongs() {
		return songs;
	}

	/**
	 * Returns true when parsing finishes, and false after logging on any exception; songs added
	 * before the failure stay in the list.
	 */
	public final boolean parse3(String xml){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)),
					new HummingHandler(this));
			return true;
		} catch (Exception e) {
			Log.i("HummingSearchResultParser", e.toString());
		}
		return false;
	}
	
	public static class HummingHandler extends DefaultHandler{
		final HummingSearchResultParser parser;
		public HummingHandler(HummingSearchResultParser parser){
			this.parser=parser;
		}
		private String currentElement = null;

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// Each item element starts a new SongInfo, so two items give two entries, in document
			// order.
			if (localName.equals("item")) {
				parser.currentSong = new SongInfo();
			}
			// localName is filled because parse3 makes the factory namespace-aware.
			currentElement = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentElement != null) {
				// Text may arrive in several chunks, split at an entity such as &amp;; each chunk is
				// appended to the value.
				String currentText = new String(ch, start, length);
				if (currentElement.equalsIgnoreCase("singername")) {
					parser.currentSong.setSinger(parser.currentSong.getSinger() + currentText);
				} else if (currentElement.equalsIgnoreCase("songname")) {
					parser.currentSong.setSongName(parser.currentSong.getSongName() + currentText);
				} 
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			// Adds the current song only at the closing item tag, after all of its child text has
			// been appended.
			if (localName.equalsIgnoreCase("item")) {
				parser.songs.add(parser.currentSong);
			}
			// Cleared so whitespace between elements is not appended to any field.
			currentElement = null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
	}
	
}
