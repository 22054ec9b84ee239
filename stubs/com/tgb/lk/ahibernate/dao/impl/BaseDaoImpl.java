// Stand-in for the AHibernate ORM library: a reflection DAO over the @Table/@Column/@Id fields of T.
// Plain methods open the helper's database for one call and close it; the ...IncludTransaction
// methods work on the caller's open database and never begin, end or close it.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class BaseDaoImpl<T> {

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final List<Field> fields;
	private Field idField;
	private String idColumn;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = TableHelper.getTableName(clazz);
		this.fields = TableHelper.getColumnFields(clazz);
		for (Field f : fields) {
			if (f.isAnnotationPresent(Id.class)) {
				idField = f;
				idColumn = TableHelper.getColumnName(f);
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	public T get(int id) {
		List<T> list = find(null, idColumn + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return withDb(db -> findIncludTransaction(db, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public List<T> findIncludTransaction(SQLiteDatabase db, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return toList(db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public List<T> rawQuery(String sql, String[] selectionArgs) {
		return withDb(db -> rawQueryIncludTransaction(db, sql, selectionArgs));
	}

	/** A statement other than SELECT (e.g. DELETE) is executed and gives an empty list. */
	public List<T> rawQueryIncludTransaction(SQLiteDatabase db, String sql, String[] selectionArgs) {
		if (!sql.trim().regionMatches(true, 0, "select", 0, 6)) {
			exec(db, sql, selectionArgs);
			return new ArrayList<T>();
		}
		return toList(db.rawQuery(sql, selectionArgs));
	}

	public boolean isExist(String sql, String[] selectionArgs) {
		return withDb(db -> isExistIncludTransaction(db, sql, selectionArgs));
	}

	public boolean isExistIncludTransaction(SQLiteDatabase db, String sql, String[] selectionArgs) {
		try (Cursor c = db.rawQuery(sql, selectionArgs)) {
			return c.getCount() > 0;
		}
	}

	/** Inserts with an auto-increment id; returns the new row id. */
	public long insert(T entity) {
		return insert(entity, true);
	}

	/** flag true: the @Id column is left to SQLite (auto-increment); false: the entity's @Id value is kept. */
	public long insert(T entity, boolean flag) {
		return withDb(db -> insertIncludTransaction(db, entity, flag));
	}

	/** Keeps the entity's @Id value. */
	public long insertIncludTransaction(SQLiteDatabase db, T entity) {
		return insertIncludTransaction(db, entity, false);
	}

	public long insertIncludTransaction(SQLiteDatabase db, T entity, boolean flag) {
		return db.insert(tableName, null, toValues(entity, !flag));
	}

	/** Updates the row with the entity's @Id value. */
	public void update(T entity) {
		withDb(db -> {
			updateIncludTransaction(db, entity);
			return null;
		});
	}

	public void updateIncludTransaction(SQLiteDatabase db, T entity) {
		db.update(tableName, toValues(entity, false), idColumn + "=?",
				new String[] { String.valueOf(read(idField, entity)) });
	}

	public void delete(int id) {
		withDb(db -> db.delete(tableName, idColumn + "=?", new String[] { String.valueOf(id) }));
	}

	/** Deletes every row. */
	public void clear() {
		withDb(db -> {
			clearIncludTransaction(db);
			return null;
		});
	}

	public void clearIncludTransaction(SQLiteDatabase db) {
		db.delete(tableName, null, null);
	}

	public void execSql(String sql, Object[] selectionArgs) {
		withDb(db -> {
			exec(db, sql, selectionArgs);
			return null;
		});
	}

	private <R> R withDb(Function<SQLiteDatabase, R> work) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			return work.apply(db);
		} finally {
			db.close();
		}
	}

	private static void exec(SQLiteDatabase db, String sql, Object[] args) {
		if (args == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, args);
		}
	}

	private ContentValues toValues(T entity, boolean withId) {
		ContentValues values = new ContentValues();
		for (Field f : fields) {
			if (f == idField && !withId) {
				continue;
			}
			String column = TableHelper.getColumnName(f);
			Object value = read(f, entity);
			if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else {
				values.put(column, (String) value);
			}
		}
		return values;
	}

	private List<T> toList(Cursor c) {
		List<T> list = new ArrayList<T>();
		try (c) {
			while (c.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(TableHelper.getColumnName(f));
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					if (f.getType() == int.class) {
						f.setInt(entity, c.getInt(i));
					} else if (f.getType() == long.class) {
						f.setLong(entity, c.getLong(i));
					} else {
						f.set(entity, c.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	private static Object read(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
