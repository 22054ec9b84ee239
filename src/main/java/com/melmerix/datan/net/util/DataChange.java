/*
 * Builds a query string one field at a time; encodeURL adds no separator, so callers put the '&'
 * between fields.
 */
package com.melmerix.datan.net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL field encoding.
 */
public class DataChange {

	/**
	 * Appends "name=value", both URL-encoded as UTF-8.
	 */
	public static void encodeURL(StringBuffer sbufUrl, String fieldName, String fieldValue) {
		try {
			// Name "a b" and value "x&y" append "a+b=x%26y".
			sbufUrl.append(URLEncoder.encode(fieldName, "UTF-8")).append('=').append(URLEncoder.encode(fieldValue, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
