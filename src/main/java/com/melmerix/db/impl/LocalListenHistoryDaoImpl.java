/*
 * Data-access object for LocalListenHistory rows; each instance builds its own DBHelper, so it
 * opens the database file named for the account stored at construction.
 */
package com.melmerix.db.impl;

import android.content.Context;

import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.LocalListenHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class LocalListenHistoryDaoImpl extends BaseDaoImpl<LocalListenHistory> {

	public LocalListenHistoryDaoImpl(Context context) {
		super(new DBHelper(context), LocalListenHistory.class);
	}

}
