/*
 * Data-access object for AccountInfo rows that inherits its operations from BaseDaoImpl and opens
 * the database through a new DBHelper.
 */
package com.melmerix.db.impl;

import android.content.Context;

import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.AccountInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class AccountDaoImpl extends BaseDaoImpl<AccountInfo> {

	public AccountDaoImpl(Context context) {
		super(new DBHelper(context), AccountInfo.class);
	}

}
