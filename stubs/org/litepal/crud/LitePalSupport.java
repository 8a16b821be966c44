// Stand-in for org.litepal.crud.LitePalSupport of the LitePal ORM (not on Maven Central): the base
// class of stored beans. See org.litepal.LitePal for the table layout.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /**
     * Inserts this object as a new row, or updates its row when its "id" field is above 0. After an
     * insert the id field holds the new row id. Returns whether a row was written.
     */
    public boolean save() {
        Class<?> type = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(type)) {
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(field.getName(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(field.getName(), (Long) value);
                } else if (value instanceof Float) {
                    values.put(field.getName(), (Float) value);
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
            SQLiteDatabase db = LitePal.database(type);
            Field id = LitePal.idField(type);
            long rowId = id == null ? 0 : ((Number) id.get(this)).longValue();
            if (rowId > 0) {
                return db.update(type.getSimpleName(), values, "id = ?", new String[]{String.valueOf(rowId)}) > 0;
            }
            rowId = db.insert(type.getSimpleName(), null, values);
            if (id != null && rowId > 0) {
                if (id.getType() == int.class) {
                    id.setInt(this, (int) rowId);
                } else {
                    id.setLong(this, rowId);
                }
            }
            return rowId > 0;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
