// Small replacement of LitePal's DataSupport, written for this app's calls: a reflective ORM over
// android.database.sqlite, one table per class (its simple name), one column per stored field.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

public class DataSupport {
    /**
     * Rows are keyed by this column here, while LitePal keys them by an id column that a model's
     * own id field maps to; a field named id is just another column in this stub.
     */
    private static final String ROW_ID = "litepal_id";
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<Class<?>> tables = new HashSet<>();

    private transient long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /** Updates the row this object was read from or whose unique column value it shares, else inserts. */
    public boolean save() {
        try {
            Class<?> cls = getClass();
            SQLiteDatabase db = db(cls);
            String table = cls.getSimpleName();
            ContentValues values = new ContentValues();
            String uniqueWhere = null;
            String uniqueArg = null;
            for (Field f : fields(cls)) {
                Object v = toDb(f.get(this));
                put(values, f.getName(), v);
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.unique() && v != null) {
                    uniqueWhere = f.getName() + " = ?";
                    uniqueArg = v.toString();
                }
            }
            if (baseObjId > 0 && db.update(table, values, ROW_ID + " = ?", new String[] {"" + baseObjId}) > 0)
                return true;
            // LitePal turns a unique column into a UNIQUE constraint, so saving a duplicate fails
            // there and save() returns false; this stub updates the row that already holds the
            // value.
            if (uniqueWhere != null) {
                try (Cursor c = db.query(table, new String[] {ROW_ID}, uniqueWhere, new String[] {uniqueArg},
                        null, null, null)) {
                    if (c.moveToFirst()) {
                        baseObjId = c.getLong(0);
                        return db.update(table, values, ROW_ID + " = ?", new String[] {"" + baseObjId}) > 0;
                    }
                }
            }
            long id = db.insert(table, null, values);
            if (id == -1)
                return false;
            baseObjId = id;
            return true;
        } catch (Exception e) {
            Log.e("DataSupport", "save failed", e);
            return false;
        }
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection.isEmpty())
            return;
        SQLiteDatabase db = db(collection.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T t : collection)
                t.save();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** conditions: a where clause with ? placeholders, then its arguments; none deletes every row. */
    public static int deleteAll(Class<?> cls, String... conditions) {
        return db(cls).delete(cls.getSimpleName(), clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null, null, null);
    }

    public static <T> T findFirst(Class<T> cls) {
        List<T> list = query(cls, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T find(Class<T> cls, long id) {
        List<T> list = query(cls, ROW_ID + " = ?", new String[] {"" + id}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery q = new ClusterQuery();
        q.conditions = conditions;
        return q;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery q = new ClusterQuery();
        q.order = column;
        return q;
    }

    public static class ClusterQuery {
        private String[] conditions;
        private String order;

        public <T> List<T> find(Class<T> cls) {
            return query(cls, clause(conditions), args(conditions), order, null);
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2)
            return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static <T> List<T> query(Class<T> cls, String where, String[] args, String order, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor c = db(cls).query(cls.getSimpleName(), null, where, args, null, null,
                order == null ? ROW_ID : order, limit)) {
            while (c.moveToNext())
                list.add(read(cls, c));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static <T> T read(Class<T> cls, Cursor c) throws ReflectiveOperationException {
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        T obj = constructor.newInstance();
        ((DataSupport) obj).baseObjId = c.getLong(c.getColumnIndexOrThrow(ROW_ID));
        for (Field f : fields(cls)) {
            int i = c.getColumnIndex(f.getName());
            Class<?> t = f.getType();
            if (i < 0 || c.isNull(i)) {
                if (i >= 0 && !t.isPrimitive())
                    f.set(obj, null);
                continue;
            }
            Object v;
            if (t == String.class)
                v = c.getString(i);
            else if (t == int.class || t == Integer.class)
                v = c.getInt(i);
            else if (t == long.class || t == Long.class)
                v = c.getLong(i);
            else if (t == boolean.class || t == Boolean.class)
                v = c.getInt(i) != 0;
            else if (t == double.class || t == Double.class)
                v = c.getDouble(i);
            else if (t == float.class || t == Float.class)
                v = c.getFloat(i);
            else
                v = new Date(c.getLong(i));
            f.set(obj, v);
        }
        return obj;
    }

    private static Object toDb(Object v) {
        if (v instanceof Boolean)
            return (Boolean) v ? 1 : 0;
        if (v instanceof Date)
            return ((Date) v).getTime();
        return v;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null)
            values.putNull(key);
        else if (v instanceof Integer)
            values.put(key, (Integer) v);
        else if (v instanceof Long)
            values.put(key, (Long) v);
        else if (v instanceof Double)
            values.put(key, (Double) v);
        else if (v instanceof Float)
            values.put(key, (Float) v);
        else
            values.put(key, (String) v);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class)
            return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class)
            return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class)
            return "INTEGER";
        return null;
    }

    /** Non-static, non-transient fields of a stored type, from the class up to DataSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> k = cls; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null || !names.add(f.getName()))
                    continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** The database of the current application; creates the class's table and adds missing columns. */
    private static synchronized SQLiteDatabase db(Class<?> cls) {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null)
                helper.close();
            // The name and version are fixed and both hooks are empty, while LitePal takes them
            // from litepal.xml and builds or upgrades tables from its mapping list. Here each
            // class's table is made on first use, and new fields are only ever added as columns,
            // never dropped.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperContext = context;
            tables.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!tables.contains(cls)) {
            String table = cls.getSimpleName();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext())
                    have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
            }
            for (Field f : fields(cls))
                if (!have.contains(f.getName().toLowerCase()))
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
            tables.add(cls);
        }
        return db;
    }
}
