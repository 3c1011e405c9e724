// Stand-in for afinal's FinalDb: objects kept in android.database.sqlite, one table per class (simple name),
// one column per int/long/float/double/boolean/String field, an int "id" field as autoincrement key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables take the simple class name here, whereas afinal uses the full class name with dots turned
 * into underscores unless a Table annotation names it; afinal also accepts an "_id" field or an Id
 * annotation as the key.
 */
public class FinalDb {
    private static final Map<String, FinalDb> DBS = new HashMap<>();
    private final Context context;
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private FinalDb(Context context, String dbName) {
        this.context = context;
        db = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * isDebug is ignored here; afinal logs each SQL statement when it is set.
     */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
        Context app = context.getApplicationContext();
        FinalDb finalDb = DBS.get(dbName);
        if (finalDb == null || finalDb.context != app || !finalDb.db.isOpen()) {
            finalDb = new FinalDb(app, dbName);
            DBS.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    public void update(Object entity, String strWhere) {
        db.update(table(entity.getClass()), values(entity), strWhere, null);
    }

    /**
     * An entity with no int "id" field is left unchanged here, with no error, whereas afinal
     * rejects a class that has no id field.
     */
    public void update(Object entity) {
        try {
            for (Field f : columns(entity.getClass())) {
                if (isId(f)) {
                    db.update(table(entity.getClass()), values(entity), "id = ?", new String[]{String.valueOf(f.get(entity))});
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteAll(Class<?> clazz) {
        db.delete(table(clazz), null, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(table(clazz), null, null, null, null, null, null)) {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T item = constructor.newInstance();
                for (Field f : columns(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(item, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(item, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(item, c.getLong(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(item, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(item, c.getDouble(i));
                    } else {
                        f.set(item, c.getInt(i) != 0);
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private String table(Class<?> clazz) {
        String name = clazz.getSimpleName();
        if (tables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            List<Field> fields = columns(clazz);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i == 0 ? "\"" : ", \"").append(f.getName()).append("\" ")
                        .append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
            }
            db.execSQL(sql.append(")").toString());
        }
        return "\"" + name + "\"";
    }

    private static ContentValues values(Object entity) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                if (isId(f)) {
                    continue;
                }
                Object v = f.get(entity);
                String n = f.getName();
                if (v == null) {
                    cv.putNull(n);
                } else if (v instanceof String) {
                    cv.put(n, (String) v);
                } else if (v instanceof Boolean) {
                    cv.put(n, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(n, ((Number) v).doubleValue());
                } else {
                    cv.put(n, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static boolean isId(Field f) {
        return f.getName().equals("id") && (f.getType() == int.class || f.getType() == Integer.class);
    }

    /**
     * Fields of other types, such as java.util.Date, get no column here and are never saved or
     * loaded, whereas afinal stores dates too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == long.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
