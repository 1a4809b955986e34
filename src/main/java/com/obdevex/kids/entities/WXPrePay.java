/*
 * Parses a prepay XML response into four string fields and keeps the given order id beside them.
 */
package com.obdevex.kids.entities;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * WX_prePay
 */

public class WXPrePay {

	public String return_code;
	public String result_code;
	public String trade_type;
	public String prepay_id;
	public String orderid;

	/**
	 * Walks pull events to the end of the document, storing the text of the four known tags and
	 * skipping others; a repeated tag overwrites, a missing one stays null, and a parse error is
	 * printed and swallowed, keeping fields read so far.
	 */
	public WXPrePay(String xml, String orderid) {
		this.orderid=orderid;
		XmlPullParser parser = Xml.newPullParser(); // pull解析器
		try {
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT: // 获取到xml文件开头时
						break;
					case XmlPullParser.START_TAG: // 获取到xml文件标签时
						String name = parser.getName();
						if (name.equals("return_code")) {
							// nextText leaves the parser on the element's end tag, so the
							// following next() continues after it.
							return_code = parser.nextText();
						} else if (name.equals("result_code")) {
							result_code = parser.nextText();
						} else if (name.equals("trade_type")) {
							trade_type = parser.nextText();
						} else if (name.equals("prepay_id")) {
							prepay_id = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG: // 获取到xml文件结束时
						break;
				}
				eventType = parser.next(); // 获取下一个解析事件
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
