/*
 * Reads the common returncode, returndesc, sessionid and sceneid values from a result XML with SAX
 * and passes the text of every other element to handleField. Subclasses override handleField to
 * collect their own tags. The handler writes straight into the fields of the ResultParser it was
 * built with.
 */
package com.iflytek.recognizer.outputret;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ResultParser {
	String returnCode = "";
	String returnDesc = "";
	String sessionId = "";
	String sceneId = "";

	public ResultParser() {
	}

	public final String getReturnCode() {
		return returnCode;
	}

	public final String getReturnDesc() {
		return returnDesc;
	}

	public final String getSessionId() {
		return sessionId;
	}


	/**
	 * Returns true when parsing finishes, and false after printing the stack trace on any
	 * exception; fields set before the failure keep their values.
	 */
	public final boolean parse2(String xml){		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)),
					new SaxParsePubResult(this));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Does nothing here; FlightResultParser overrides it. It also receives whitespace text from
	 * container elements such as the root.
	 */
	protected void handleField(String currentTag, String currentText)
	{
	}
	
	public static class SaxParsePubResult extends DefaultHandler {

		final ResultParser result;
		
		public SaxParsePubResult(ResultParser result) {
			super();
			this.result = result;
		}

		private String currentTag = null;

		@Override
		public void startDocument() {

		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) {
			currentTag = localName;
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			// Clearing the tag means text between sibling elements is dropped.
			currentTag = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (currentTag != null) {
				String currentText = new String(ch, start, length);
				// Tag names match case-insensitively, so ReturnCode and returncode both fill
				// returnCode.
				if (currentTag.equalsIgnoreCase("returncode")) {
					result.returnCode = currentText;
				} else if (currentTag.equalsIgnoreCase("returndesc")) {
					result.returnDesc = currentText;
				} else if (currentTag.equalsIgnoreCase("sessionid")) {
					result.sessionId = currentText;
				} else if (currentTag.equalsIgnoreCase("sceneid")) {
					result.sceneId = currentText;
				}
				else 
				{
					result.handleField(currentTag,currentText);
				}
			}

		}

		@Override
		public void endDocument() {

		}

	}
}
