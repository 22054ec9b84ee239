/*
 * Opens the per-account SQLite database. The file name is resolved from the stored AccountID
 * whenever a helper is built or the database is deleted. The public clazz array lists the entity
 * tables for MyDBHelper and for ClearDBupdateStrategy.
 */
package com.melmerix.db.util;

import android.content.Context;
import android.text.TextUtils;

import com.melmerix.entity.AccountInfo;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;
import com.melmerix.entity.RoleInfo;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {

	private static final int DBVERSION = 4;
	/**
	 * Starting name only. getDbName overwrites it: for example, AccountID 42 gives
	 * lbstethoscope_42.db. An empty ID leaves whatever name was set last.
	 */
	private static String dbName = "lbstethoscope.db";

	// 配置表
	public static final Class<?>[] clazz = new Class<?>[] { 
		LocalListenHistory.class,
		RoleInfo.class, 
		NetListenHistory.class, 
		AccountInfo.class, 
		QuestionSupply.class,
		Question.class};

	public DBHelper(Context context) {
		super(context, getDbName(), null, DBVERSION, clazz);
	}

	/**
	 * 删除数据库
	 * */
	public static boolean deleteDatabase(Context context) {
		// Resolves the name through getDbName at call time, so it deletes the file of the account
		// stored right now.
		return context.deleteDatabase(getDbName());
	}

	public static void setDbName(String db_name) {
		dbName = db_name + ".db";
	}

	public static String getDbName() {
		String user_id = SharedDB.loadStrFromDB("phone_nb", "AccountID", "");
		if (!TextUtils.isEmpty(user_id)) {
			setDbName("lbstethoscope_" + user_id);
		}
		return dbName;
	}

}
