/*
 * Collects the trimmed text of chosen elements from an XML string into a map keyed by tag name.
 * Any parse failure returns null rather than a partial map.
 */
package com.solvalor.sdk.api.util;

import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class MSCXmlParser
{
	public static HashMap<String, String> parserXml2HashMap(String xml, String[] tags)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xml));
			for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next())
			{
				switch(event)
				{
					case XmlPullParser.START_TAG:
					{
						for (int i = 0; i < tags.length; ++i)
						{
							if (tags[i].equals(pullParser.getName()))
							{
								// A repeated tag overwrites the earlier value, and nextText leaves
								// the parser on the element's end tag, so the loop resumes after
								// it.
								result.put(tags[i], pullParser.nextText().trim());
								break;
							}
						}
					}
					break;
						
				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
}
