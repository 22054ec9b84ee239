// Stand-in for the AHibernate ORM library: table DDL and the reflection shared with BaseDaoImpl.
package com.tgb.lk.ahibernate.util;

import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TableHelper {

	public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			List<String> columns = new ArrayList<String>();
			for (Field f : getColumnFields(clazz)) {
				columns.add(getColumnName(f) + (f.getType() == String.class ? " TEXT" : " INTEGER")
						+ (f.isAnnotationPresent(Id.class) ? " PRIMARY KEY" : ""));
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName(clazz) + " (" + String.join(", ", columns) + ")");
		}
	}

	public static void dropTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
	}

	public static String getTableName(Class<?> clazz) {
		return clazz.getAnnotation(Table.class).name();
	}

	/** The class's @Column fields, made accessible. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (f.isAnnotationPresent(Column.class)) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	public static String getColumnName(Field f) {
		return f.getAnnotation(Column.class).name();
	}
}
