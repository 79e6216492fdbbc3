/*
 * Regex and URL query helpers for the extractor.
 */
package com.belnefen.rsvideoplayer.extractor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserUtils {
	public static class RegexException extends ParsingException {
		public RegexException(String errorMsg) {
			super(errorMsg);
		}
	}

	/**
	 * Returns capture group 1 of the first match anywhere in content, so the pattern needs at
	 * least one group. If nothing matches, it throws RegexException quoting both pattern and
	 * content.
	 */
	public static String matchFirstGroup(String regex, String content) throws RegexException {
		Matcher m = Pattern.compile(regex).matcher(content);
		if (m.find()) {
			return m.group(1);
		} else {
			throw new RegexException("failed to find pattern \"" + regex + " inside of " + content + "\"");
		}
	}
	
	public static Map<String, String> parseQueryString(String queryString) throws UnsupportedEncodingException {
		Map<String,String> queryMap = new HashMap<String, String>();
		String[] arguments = queryString.split("&");

		for (String arg : arguments) {
			// Splitting on every '=' keeps only the second piece: "a=b=c" stores a as "b", "flag"
			// stores flag as "", and a repeated key keeps its last value. Only values are
			// URL-decoded.
			String[] parts = arg.split("=");
			if (parts.length > 1) {
				queryMap.put(parts[0], URLDecoder.decode(parts[1],"UTF-8"));
			} else {
				queryMap.put(parts[0], "");
			}
		}
		return queryMap;
	}
}
