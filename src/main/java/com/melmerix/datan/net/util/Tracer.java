/*
 * Static trace and debug hooks; debug returns at once when the static TRACE flag, true by default,
 * is false.
 */
package com.melmerix.datan.net.util;

import java.util.Calendar;

/**
 *
 * 描述：用于打印来源于核心层的调试数据信息
 */
public class Tracer {

	private static boolean TRACE = true;  //默认打印调试信息

	public static final void trace(String msg) {
		@SuppressWarnings("unused")
		Calendar now = Calendar.getInstance();
	}

	public static final void debug(String msg) {

		if (!TRACE) {
			return;
		}
	}
}
