/*
 * Pull-parses an XML metadata stream into Link objects. The parser remembers the name of the
 * current element and the open link. Text is stored only inside a link and only under title, type
 * or url, and the link is added to the list at its closing tag.
 */
package com.app.utvstars.zutils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the metadata document the Ocutag store answers for a matched label: one link element per
 * entry, each with its title, type and url.
 */
public class OcutagParser {

	public static class Link {
		public String title;
		public String type;
		public String url;
	}

	/**
	 * Gives the links in document order; a document that can't be read gives the links read up to
	 * that point.
	 */
	public List<Link> parse(InputStream in) {
		List<Link> links = new ArrayList<Link>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser work out the encoding from the stream.
			parser.setInput(in, null);
			Link link = null;
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("link".equals(tag)) {
						link = new Link();
					}
				} else if (event == XmlPullParser.TEXT && link != null && tag != null) {
					// Text outside a link, or between elements, is skipped because link or tag is
					// null there.
					if ("title".equals(tag)) {
						link.title = parser.getText().trim();
					} else if ("type".equals(tag)) {
						link.type = parser.getText().trim();
					} else if ("url".equals(tag)) {
						link.url = parser.getText().trim();
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("link".equals(parser.getName()) && link != null) {
						links.add(link);
						link = null;
					}
					// Cleared at every end tag so that whitespace after an element isn't taken as
					// its value.
					tag = null;
				}
			}
		} catch (Exception e) {
			android.util.Log.e("OcutagParser", "Can't read the metadata: " + e);
		}
		return links;
	}
}
