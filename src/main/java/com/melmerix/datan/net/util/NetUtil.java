/*
 * Appends '&'-separated fields to a URL kept in a StringBuffer, handing name and value to
 * DataChange.encodeURL; ints go in as decimal text and booleans as 1 or 0.
 */
package com.melmerix.datan.net.util;

public class NetUtil {

    /**
     *
     * @param sbufUrl 地址的字符缓冲buffer
     * @param fieldName 字段名称
     * @param fieldValue 字段value
     */
    public static void addURLNumericField(StringBuffer sbufUrl, String fieldName, String fieldValue) {
    	// A null value adds nothing, not even the '&'.
    	if (fieldValue != null) {
    		sbufUrl.append('&');	//$NON-NLS-1$
    		DataChange.encodeURL(sbufUrl, fieldName, fieldValue);
    	}

	}

	public static void addURLNumericField(StringBuffer sbufUrl, String fieldName, int fieldValue) {
    	sbufUrl.append('&');	//$NON-NLS-1$
		DataChange.encodeURL(sbufUrl, fieldName, Integer.toString(fieldValue));
	}

	public static void addURLNumericField(StringBuffer sbufUrl, String fieldName, boolean fieldValue) {
		addURLNumericField(sbufUrl, fieldName, fieldValue ? 1 : 0);
	}
	
}
