/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lenient text scanner over XML: the text need not be well-formed (callers hand in slices of
 * a document), so elements are found by their tags, not by a parser.
 */
public class XMLDocumentAnalyzer {
	private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
	private static final Pattern START_TAG = Pattern.compile("<([A-Za-z_][\\w.:-]*)");
	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	private final String xml;
	/** the text with comments blanked out, so that tags inside them are not found */
	private final String scan;

	public XMLDocumentAnalyzer(String xml) {
		this.xml = xml;
		StringBuffer sb = new StringBuffer();
		Matcher m = COMMENT.matcher(xml);
		while (m.find()) {
			m.appendReplacement(sb, " ".repeat(m.group().length()));
		}
		m.appendTail(sb);
		scan = sb.toString();
	}

	/** The name of the first element, "" when there is none. */
	public String getFirstElement() {
		Matcher m = START_TAG.matcher(scan);
		return m.find() ? m.group(1) : "";
	}

	/** The offset of the first start tag of that name, -1 when there is none. */
	public int locateElement(String elementName) {
		Matcher m = startTag(elementName).matcher(scan);
		return m.find() ? m.start() : -1;
	}

	/** The text of the first element of that name, "" when there is none. */
	public String getTextValue(String elementName) {
		Matcher m = startTag(elementName).matcher(scan);
		return m.find() ? textAt(elementName, m) : "";
	}

	/** The text of the first element of that name whose text is not empty, "" when there is none. */
	public String getFirstNonEmptyTextValue(String elementName) {
		Matcher m = startTag(elementName).matcher(scan);
		while (m.find()) {
			String text = textAt(elementName, m);
			if (!text.isEmpty()) {
				return text;
			}
		}
		return "";
	}

	private static Pattern startTag(String elementName) {
		return Pattern.compile("<" + Pattern.quote(elementName) + "(\\s[^>]*)?(/?)>");
	}

	private String textAt(String elementName, Matcher startTag) {
		if (!startTag.group(2).isEmpty()) {
			return "";
		}
		int end = scan.indexOf("</" + elementName, startTag.end());
		String text = xml.substring(startTag.end(), end < 0 ? xml.length() : end);
		return decode(TAG.matcher(text).replaceAll("")).trim();
	}

	private static String decode(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
