/*
 * Holds the TextConvertInfo that TextConvertHandler fills from a SAX parse of a result XML
 * containing a content element.
 */
package com.iflytek.recognizer.outputret;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TextConvertResult {

	TextConvertInfo info;
	
	public static class TextConvertHandler extends DefaultHandler{

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// Each parse replaces info with a fresh object, so content from an earlier parse does
			// not carry over.
			result.info =new TextConvertInfo();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			currentElement=localName;
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if(currentElement!=null)
			{
				String currentText=new String(ch,start,length);
				// Matched case-insensitively, so the sample's lowercase content tag is read.
				if(currentElement.equalsIgnoreCase("Content"))
				{
					result.info.content=currentText;
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			currentElement=null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		
		
		/**
		 * No constructor sets this, so it must be assigned before parsing starts; startDocument
		 * writes through it first.
		 */
		TextConvertResult result;
		private String currentElement=null;
		
	}
	
	/*<result>
	<content>杨宗纬，蛙王</content>
	</result>
	*/
}
