/*
 * Wipes all data as a schema update. Inside one transaction it drops and recreates every table
 * listed in DBHelper.clazz, and it also removes the stored account preference.
 */
package com.melmerix.db.strategy;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melmerix.app.AppContext;
import com.melmerix.common.Globals;
import com.melmerix.db.util.ADBupdateStrategy;
import com.melmerix.db.util.DBHelper;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.tgb.lk.ahibernate.util.TableHelper;

/**
 * 该接口更新数据库的方法会删除原有的数据库结构，并重新创建，切记在使用此方法时备份原有数据。
 */
public class ClearDBupdateStrategy extends ADBupdateStrategy {

	@Override
	public void updateDBStrategy(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			
			// Clear the stored account preference as well
			SharedDB.removeAct(AppContext.getContext(),Globals.getSP_Cname());
			
			// Drop runs before create, and both use the same DBHelper.clazz array, so every listed
			// table is rebuilt empty.
			TableHelper.dropTablesByClasses(db, DBHelper.clazz);
			TableHelper.createTablesByClasses(db, DBHelper.clazz);

			// Reached only if nothing threw. On any exception, endTransaction rolls back the table
			// changes, but the preference removal is outside SQLite and stays done.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

}
