/*
 * Data-access object for Question rows, built on BaseDaoImpl with a new DBHelper for the currently
 * stored account.
 */
package com.melmerix.db.impl;

import android.content.Context;

import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.Question;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class QuestionDaoImpl extends BaseDaoImpl<Question> {

	public QuestionDaoImpl(Context context) {
		super(new DBHelper(context), Question.class);

	}

}
