/*
 * greenDAO data access object that maps IdphotoPrint to the idphoto_print table. Property ordinals
 * fix column positions: bindValues writes each field at ordinal+1, readEntity reads it from
 * offset+ordinal, and updateKeyAfterInsert stores the generated row id on the entity. The two
 * primitive columns are always bound, while the boxed ones are bound only when set.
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
 * DAO for table "idphoto_print".
*/
public class IdphotoPrintDao extends AbstractDao<IdphotoPrint, Long> {

    /**
     * Must equal the table name in createTable's SQL.
     */
    public static final String TABLENAME = "idphoto_print";

    /**
     * Properties of entity IdphotoPrint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are cursor offsets in readEntity and bind positions minus one in
         * bindValues, so a new column must be added in every one of these places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property PNum = new Property(1, int.class, "pNum", false, "pNum");
        public final static Property PPrice = new Property(2, float.class, "pPrice", false, "pPrice");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(4, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(5, Long.class, "cloudId", false, "cloudId");
    }


    public IdphotoPrintDao(DaoConfig config) {
        super(config);
    }

    public IdphotoPrintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adding IF NOT EXISTS makes a repeated call harmless; without it, creating an existing
        // table raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // pNum and pPrice are NOT NULL, matching their primitive fields; the remaining non-key
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_print\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"pNum\" INTEGER NOT NULL ," + // 1: pNum
                "\"pPrice\" REAL NOT NULL ," + // 2: pPrice
                "\"createTime\" INTEGER," + // 3: createTime
                "\"cloudUpdateTime\" INTEGER," + // 4: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 5: cloudId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoPrint entity) {
        // Skipped null fields rely on this clear to end up NULL instead of keeping a value from a
        // previous binding of a reused statement.
        stmt.clearBindings();

        // A null id leaves position 1 NULL so SQLite assigns the autoincrement key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPNum());
        // The float is widened to double for the REAL column; readEntity narrows it back with
        // getFloat.
        stmt.bindDouble(3, entity.getPPrice());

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
    protected final void bindValues(SQLiteStatement stmt, IdphotoPrint entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; bind positions
        // must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPNum());
        stmt.bindDouble(3, entity.getPPrice());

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
        // Null for a NULL id column, never 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IdphotoPrint readEntity(Cursor cursor, int offset) {
        // Reads column i from offset+i, so the entity can start anywhere in a wider result row.
        IdphotoPrint entity = new IdphotoPrint(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // pNum
            cursor.getFloat(offset + 2), // pPrice
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // cloudUpdateTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // cloudId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdphotoPrint entity, int offset) {
        // Refreshes an existing instance using the same positions as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPNum(cursor.getInt(offset + 1));
        entity.setPPrice(cursor.getFloat(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCloudUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCloudId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(IdphotoPrint entity, long rowId) {
        // Row id from the insert becomes both the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IdphotoPrint entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoPrint entity) {
        // Dereferences entity without a null check, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Permits updates of existing rows through the DAO.
        return true;
    }

}
