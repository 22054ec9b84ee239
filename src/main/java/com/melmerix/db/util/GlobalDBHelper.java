/*
 * Helper for a second database that has a fixed name independent of the account, uses version 1
 * and registers no entity tables.
 */
package com.melmerix.db.util;

import android.content.Context;

import com.tgb.lk.ahibernate.util.MyDBHelper;

public class GlobalDBHelper extends MyDBHelper{
	private static final int DBVERSION = 1;
	private static final String DB_NAME = "GlobalLBStethoscope.db";

	// 配置表
	private static final Class<?>[] clazz = new Class<?>[] {};

	public GlobalDBHelper(Context context) {
		super(context, DB_NAME, null, DBVERSION,clazz);
	}
	
	/** 删除数据库 * */
	public static boolean deleteDatabase(Context context) {
		// Uses the constant name, so the result does not depend on which account is stored.
		return context.deleteDatabase(DB_NAME);
	}
}
