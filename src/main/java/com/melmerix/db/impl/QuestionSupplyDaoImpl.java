/*
 * Data-access object for QuestionSupply rows, built on BaseDaoImpl with a new DBHelper for the
 * currently stored account.
 */
package com.melmerix.db.impl;

import android.content.Context;

import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.QuestionSupply;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class QuestionSupplyDaoImpl extends BaseDaoImpl<QuestionSupply> {

	public QuestionSupplyDaoImpl(Context context) {
		super(new DBHelper(context), QuestionSupply.class);
	}

}
