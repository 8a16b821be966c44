// Stand-in for org.litepal.LitePal of the LitePal ORM (not on Maven Central): a small ORM over one
// SQLite file, "litepal.db". Each class extending LitePalSupport has a table named by its simple
// class name, created when first used, with a column per non-static, non-transient declared field
// of type int, long, boolean, float, double or String; a field named "id" holds the row id
// (INTEGER PRIMARY KEY AUTOINCREMENT).
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    /** Opens the app's database; the application calls this once at start. */
    public static void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        tables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** A query ordered by orderBy, e.g. "unLockTime desc". */
    public static FluentQuery order(String orderBy) {
        return new FluentQuery(orderBy);
    }

    /** The database, with the table of type created if it is missing. For LitePalSupport. */
    public static SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                String sqlType = t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getName()).append(' ').append(sqlType);
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /** The stored fields of type, without "id", made accessible. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            Class<?> t = field.getType();
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || field.getName().equals("id")
                    || !(t == int.class || t == long.class || t == boolean.class || t == float.class
                    || t == double.class || t == String.class)) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /** The "id" field of type, made accessible, or null when it has none. */
    public static Field idField(Class<?> type) {
        try {
            Field field = type.getDeclaredField("id");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static class FluentQuery {

        private final String orderBy;

        FluentQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        /** Every row of type's table, in this query's order. */
        public <T extends LitePalSupport> List<T> find(Class<T> type) {
            List<Field> fields = columns(type);
            Set<String> names = new HashSet<>();
            names.add("id");
            for (Field field : fields) {
                names.add(field.getName());
            }
            StringBuilder order = new StringBuilder();
            for (String term : orderBy.trim().split("\\s*,\\s*")) {
                String[] parts = term.split("\\s+");
                if (!names.contains(parts[0]) || parts.length > 2
                        || (parts.length == 2 && !parts[1].equalsIgnoreCase("asc") && !parts[1].equalsIgnoreCase("desc"))) {
                    throw new IllegalArgumentException("bad order term: " + term);
                }
                order.append(order.length() == 0 ? "" : ", ").append(term);
            }
            List<T> rows = new ArrayList<>();
            Field id = idField(type);
            try (Cursor cursor = database(type).query(type.getSimpleName(), null, null, null, null, null, order.toString())) {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T row = constructor.newInstance();
                    if (id != null) {
                        set(row, id, cursor, cursor.getColumnIndexOrThrow("id"));
                    }
                    for (Field field : fields) {
                        set(row, field, cursor, cursor.getColumnIndexOrThrow(field.getName()));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return rows;
        }

        private static void set(Object row, Field field, Cursor cursor, int column) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (t == int.class) {
                field.setInt(row, cursor.getInt(column));
            } else if (t == long.class) {
                field.setLong(row, cursor.getLong(column));
            } else if (t == boolean.class) {
                field.setBoolean(row, cursor.getInt(column) != 0);
            } else if (t == float.class) {
                field.setFloat(row, cursor.getFloat(column));
            } else if (t == double.class) {
                field.setDouble(row, cursor.getDouble(column));
            } else {
                field.set(row, cursor.getString(column));
            }
        }
    }
}
