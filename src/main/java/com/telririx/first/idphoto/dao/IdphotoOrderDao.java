/*
 * Maps IdphotoOrder objects to and from the fifteen-column idphoto_order table for greenDAO, and
 * ties each order it loads or inserts to the session that owns the DAO. createTable writes the
 * schema, the two bindValues methods copy fields into a statement, readEntity and readKey read a
 * row back, and updateKeyAfterInsert writes the new id into the order. Five columns are NOT NULL
 * and map to primitive fields; these are always bound and read without a NULL check, while the
 * object fields may be null both ways. attachEntity passes the session on, which is what later
 * lets an order list its info rows.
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
 * DAO for table "idphoto_order".
*/
public class IdphotoOrderDao extends AbstractDao<IdphotoOrder, Long> {

    public static final String TABLENAME = "idphoto_order";

    /**
     * Properties of entity IdphotoOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match column positions: Express_type has ordinal 11, is bound at index 12 and
         * is read from offset + 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property No = new Property(1, String.class, "no", false, "no");
        public final static Property Type = new Property(2, Integer.class, "type", false, "type");
        public final static Property ComType = new Property(3, Integer.class, "comType", false, "comType");
        public final static Property Stype = new Property(4, int.class, "stype", false, "stype");
        public final static Property Status = new Property(5, int.class, "status", false, "status");
        public final static Property KeyId = new Property(6, Long.class, "keyId", false, "keyId");
        public final static Property Total = new Property(7, float.class, "total", false, "total");
        public final static Property IsMatting = new Property(8, int.class, "isMatting", false, "isMatting");
        public final static Property ExImgUrl = new Property(9, String.class, "exImgUrl", false, "exImgUrl");
        public final static Property Express_no = new Property(10, String.class, "express_no", false, "express_no");
        public final static Property Express_type = new Property(11, int.class, "express_type", false, "express_type");
        public final static Property CreateTime = new Property(12, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(13, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(14, Long.class, "cloudId", false, "cloudId");
    }

    /**
     * Stays null when the one-argument constructor is used; orders attached by such a DAO then
     * throw DaoException when asked for their info rows.
     */
    private DaoSession daoSession;

    public IdphotoOrderDao(DaoConfig config) {
        super(config);
    }

    public IdphotoOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here so that attachEntity can hand this session, with its typed getters, to orders.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // stype, status, total, isMatting and express_type are NOT NULL, matching their primitive
        // fields, so every insert supplies a value for them.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_order\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"no\" TEXT," + // 1: no
                "\"type\" INTEGER," + // 2: type
                "\"comType\" INTEGER," + // 3: comType
                "\"stype\" INTEGER NOT NULL ," + // 4: stype
                "\"status\" INTEGER NOT NULL ," + // 5: status
                "\"keyId\" INTEGER," + // 6: keyId
                "\"total\" REAL NOT NULL ," + // 7: total
                "\"isMatting\" INTEGER NOT NULL ," + // 8: isMatting
                "\"exImgUrl\" TEXT," + // 9: exImgUrl
                "\"express_no\" TEXT," + // 10: express_no
                "\"express_type\" INTEGER NOT NULL ," + // 11: express_type
                "\"createTime\" INTEGER," + // 12: createTime
                "\"cloudUpdateTime\" INTEGER," + // 13: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 14: cloudId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoOrder entity) {
        // Bindings are cleared first because the statement is reused; each null object field then
        // binds as NULL, not as the previous order's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key NULL, so SQLite assigns the next id on insert; AUTOINCREMENT
        // keeps ids from being reused after deletes.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(2, no);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        Integer comType = entity.getComType();
        if (comType != null) {
            stmt.bindLong(4, comType);
        }
        // Primitive fields are bound without a null test; e.g. an unpaid order binds 0 at index 6
        // for status.
        stmt.bindLong(5, entity.getStype());
        stmt.bindLong(6, entity.getStatus());

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(7, keyId);
        }
        // The float total is widened to double for the REAL column; 25.5f binds as 25.5 and reads
        // back through getFloat as 25.5f.
        stmt.bindDouble(8, entity.getTotal());
        stmt.bindLong(9, entity.getIsMatting());

        String exImgUrl = entity.getExImgUrl();
        if (exImgUrl != null) {
            stmt.bindString(10, exImgUrl);
        }

        String express_no = entity.getExpress_no();
        if (express_no != null) {
            stmt.bindString(11, express_no);
        }
        // express_type is always written, as 0 when it was never set.
        stmt.bindLong(12, entity.getExpress_type());

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime);
        }

        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(14, cloudUpdateTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(15, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoOrder entity) {
        // Same bindings as the method above, for Android's SQLiteStatement; both must change
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(2, no);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        Integer comType = entity.getComType();
        if (comType != null) {
            stmt.bindLong(4, comType);
        }
        stmt.bindLong(5, entity.getStype());
        stmt.bindLong(6, entity.getStatus());

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(7, keyId);
        }
        stmt.bindDouble(8, entity.getTotal());
        stmt.bindLong(9, entity.getIsMatting());

        String exImgUrl = entity.getExImgUrl();
        if (exImgUrl != null) {
            stmt.bindString(10, exImgUrl);
        }

        String express_no = entity.getExpress_no();
        if (express_no != null) {
            stmt.bindString(11, express_no);
        }
        stmt.bindLong(12, entity.getExpress_type());

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime);
        }

        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(14, cloudUpdateTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(15, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first of the order's columns, read at offset and null when the column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IdphotoOrder readEntity(Cursor cursor, int offset) {
        // offset lets this read an order whose columns follow another table's in a joined row:
        // with offset 6, cloudId comes from column 20. The five primitive columns are read
        // directly, since the schema forbids NULL in them.
        IdphotoOrder entity = new IdphotoOrder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // no
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // comType
            cursor.getInt(offset + 4), // stype
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // keyId
            cursor.getFloat(offset + 7), // total
            cursor.getInt(offset + 8), // isMatting
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // exImgUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // express_no
            cursor.getInt(offset + 11), // express_type
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // createTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // cloudUpdateTime
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // cloudId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdphotoOrder entity, int offset) {
        // Overwrites every field of an existing order in place, so code already holding the object
        // sees the reloaded row; its cached info list and session are not touched here.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setComType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStype(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setKeyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTotal(cursor.getFloat(offset + 7));
        entity.setIsMatting(cursor.getInt(offset + 8));
        entity.setExImgUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExpress_no(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExpress_type(cursor.getInt(offset + 11));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCloudUpdateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setCloudId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(IdphotoOrder entity, long rowId) {
        // Puts the new row id into the order; from then on hasKey is true, and info rows can be
        // queried by this id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IdphotoOrder entity) {
        // Returns null for a null order or for one never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoOrder entity) {
        // entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO set keys on orders after creation, as updateKeyAfterInsert does.
        return true;
    }

    /** Hands the session to every order loaded or inserted, so it can list its info rows. */
    @Override
    protected final void attachEntity(IdphotoOrder entity) {
        // The base class's handling runs first, and then the session is handed over.
        super.attachEntity(entity);
        // If daoSession is null here, the order is left detached and its getOrderInfos throws.
        entity.__setDaoSession(daoSession);
    }

}
