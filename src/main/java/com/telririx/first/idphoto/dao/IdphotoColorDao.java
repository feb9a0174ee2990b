/*
 * Maps IdphotoColor objects to and from the six-column idphoto_color table for greenDAO.
 * createTable writes the schema. The two bindValues methods copy an object's fields into an insert
 * or update statement, one for greenDAO's own statement type and one for Android's
 * SQLiteStatement. readEntity and readKey read a cursor row back, and updateKeyAfterInsert writes
 * the new row id into the object. The two bindValues bodies must be kept identical, and column
 * order, property ordinals and bind indexes must change together.
 */
package com.telririx.first.idphoto.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_color".
*/
public class IdphotoColorDao extends AbstractDao<IdphotoColor, Long> {

    public static final String TABLENAME = "idphoto_color";

    /**
     * Properties of entity IdphotoColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals equal column positions in the table: CloudUpdateTime is ordinal 4, is bound at
         * index 5 and is read from offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Val = new Property(1, String.class, "val", false, "val");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(4, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(5, Long.class, "cloudId", false, "cloudId");
    }


    public IdphotoColorDao(DaoConfig config) {
        super(config);
    }

    public IdphotoColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are created in ordinal order, since readEntity and the bind indexes depend on
        // that order; with the IF NOT EXISTS prefix, an existing table keeps its old columns even
        // if this list has changed.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_color\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"val\" TEXT," + // 1: val
                "\"name\" TEXT," + // 2: name
                "\"createTime\" INTEGER," + // 3: createTime
                "\"cloudUpdateTime\" INTEGER," + // 4: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 5: cloudId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoColor entity) {
        // The statement is reused between objects, so clearing it first makes any null field below
        // bind as NULL rather than keep an earlier object's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // When id is null, the column stays NULL on insert and SQLite picks the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String val = entity.getVal();
        if (val != null) {
            stmt.bindString(2, val);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }

        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(5, cloudUpdateTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(6, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoColor entity) {
        // Same bindings as above, for the SQLiteStatement form of the call.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String val = entity.getVal();
        if (val != null) {
            stmt.bindString(2, val);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }

        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(5, cloudUpdateTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(6, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IdphotoColor readEntity(Cursor cursor, int offset) {
        // Reads six columns from offset on, e.g. offset 0 reads columns 0 to 5; a NULL column
        // becomes a null field instead of 0 or an empty string.
        IdphotoColor entity = new IdphotoColor(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // val
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // cloudUpdateTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // cloudId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdphotoColor entity, int offset) {
        // Overwrites every field of the given object, so one whose columns are NULL ends with null
        // fields rather than keeping its old values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVal(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCloudUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCloudId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(IdphotoColor entity, long rowId) {
        // After this, hasKey returns true for the object, and the same id is the key returned to
        // greenDAO.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IdphotoColor entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoColor entity) {
        // Expects a non-null entity, unlike getKey, which returns null for a null one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO change objects of this class after creation, such as setting their id
        // after insert.
        return true;
    }

}
