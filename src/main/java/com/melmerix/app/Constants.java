package com.melmerix.app;

import java.util.regex.Pattern;

/**
 * Each pattern is anchored with ^ and $, so find() and matches() agree.
 */
public class Constants {

	/** Password: 6 to 10 non-blank characters. */
	public static final Pattern CODE_PATTERN = Pattern.compile("^\\S{6,10}$");

	/** Member name: 1 to 8 letters, digits or Chinese characters. */
	public static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]{1,8}$");
}
