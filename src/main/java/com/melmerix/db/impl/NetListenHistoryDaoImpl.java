/*
 * Data-access object for NetListenHistory rows; each instance builds its own DBHelper, so it opens
 * the database file named for the account stored at construction.
 */
package com.melmerix.db.impl;

import android.content.Context;

import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.NetListenHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class NetListenHistoryDaoImpl extends BaseDaoImpl<NetListenHistory> {

	public NetListenHistoryDaoImpl(Context context) {
		super(new DBHelper(context), NetListenHistory.class);
	}

}
