// Stand-in for the AHibernate ORM library: table DDL and the reflection shared with BaseDaoImpl.
package com.tgb.lk.ahibernate.util;

import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TableHelper {

	public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(getTableName(clazz)).append(" (");
			List<Field> fields = getColumnFields(clazz);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				Class<?> t = f.getType();
				boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class;
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(getColumnName(f)).append(integer ? " INTEGER" : " TEXT");
				if (f.isAnnotationPresent(Id.class)) {
					sql.append(" PRIMARY KEY");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	public static void dropTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
	}

	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** Fields carrying @Column or @Id, of the class and its superclasses, made accessible. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())
						&& (f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class))) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	public static String getColumnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null ? column.name() : f.getName();
	}
}
