/*
 * Pull-parses an update list into an UpdateInfo in one pass, and always closes the stream, even
 * when parsing throws.
 */
package com.zennoza.promote.prize.util;

import android.content.Context;
import android.util.Xml;

import com.zennoza.promote.prize.model.ImageInfo;
import com.zennoza.promote.prize.model.UpdateInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class XmlUpdateUtils {

	/**
	 * Reads an update list:
	 * &lt;update&gt;&lt;version&gt;1&lt;/version&gt;&lt;image url="..." market="..."/&gt;...&lt;/update&gt;
	 */
	public static UpdateInfo parseXml(Context context, InputStream inputStream) throws Exception {
		UpdateInfo updateInfo = new UpdateInfo();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		try {
			// Only start tags matter. Other events are passed over, and the children of unknown
			// elements are still visited, so image tags nested anywhere are collected.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("version".equals(parser.getName())) {
					// A later version tag overwrites an earlier one.
					updateInfo.setVersion(parser.nextText().trim());
				} else if ("image".equals(parser.getName())) {
					// A missing attribute comes through as null.
					updateInfo.setImages(new ImageInfo(parser.getAttributeValue(null, "url"),
							parser.getAttributeValue(null, "market")));
				}
			}
		} finally {
			inputStream.close();
		}
		return updateInfo;
	}
}
