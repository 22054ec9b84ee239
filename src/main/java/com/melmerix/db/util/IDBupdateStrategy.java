/*
 * Contract for a routine that rebuilds or changes the schema of an already open database.
 */
package com.melmerix.db.util;

import android.database.sqlite.SQLiteDatabase;

public interface IDBupdateStrategy {

	void updateDBStrategy(SQLiteDatabase db);

}
