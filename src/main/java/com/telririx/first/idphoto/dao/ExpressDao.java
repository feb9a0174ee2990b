/*
 * Maps Express objects to and from the four-column express table for greenDAO. createTable writes
 * the schema, bindValues copies an object's fields into a statement, readEntity and readKey copy a
 * cursor row back, and updateKeyAfterInsert writes the generated id into the object. Column order,
 * property ordinals and bind positions all line up, so a change to one must be made in all.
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
 * DAO for table "express".
*/
public class ExpressDao extends AbstractDao<Express, Long> {

    public static final String TABLENAME = "express";

    /**
     * Properties of entity Express.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: Name has ordinal 1, is bound at index 2 (SQLite
         * bind indexes start at 1) and is read from cursor column offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "createTime");
        public final static Property CloudId = new Property(3, Long.class, "cloudId", false, "cloudId");
    }


    public ExpressDao(DaoConfig config) {
        super(config);
    }

    public ExpressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With the guard, an existing table is left untouched, which is what DBOpenHelper relies
        // on during upgrades.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"express\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"createTime\" INTEGER," + // 2: createTime
                "\"cloudId\" INTEGER);"); // 3: cloudId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Express entity) {
        // Statements are reused, so bindings are cleared first; a null field is then skipped and
        // its column receives NULL instead of the previous object's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key column NULL, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(4, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Express entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(4, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Express readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, e.g. 0 for a plain query or
        // later when they follow another table's columns in a join; each column is checked for
        // NULL before it is read.
        Express entity = new Express(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // cloudId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Express entity, int offset) {
        // Fills an existing object in place, so references already held to it see the reloaded
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCloudId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Express entity, long rowId) {
        // Stores the generated row id in the object and returns it as the key under which the
        // object is then attached.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Express entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Express entity) {
        // Expects a non-null entity; an Express made with the empty constructor has no key until
        // it is inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
