/*
 * Data-access object for RoleInfo rows, built on BaseDaoImpl with a new DBHelper for the currently
 * stored account.
 */
package com.melmerix.db.impl;

import android.content.Context;

import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.RoleInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class RoleInfoDaoImpl extends BaseDaoImpl<RoleInfo> {

	public RoleInfoDaoImpl(Context context) {
		super(new DBHelper(context), RoleInfo.class);
	}

}
