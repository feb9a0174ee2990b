/*
 * greenDAO data access object that maps IdphotoOrderInfo to the idphoto_order_info table.
 * createTable defines the columns, and each Property ordinal fixes a column's position. bindValues
 * writes an entity into an insert or update statement at position ordinal+1, and readEntity reads
 * it back from a cursor at offset+ordinal. After an insert, updateKeyAfterInsert stores the new
 * row id on the entity. _queryIdphotoOrder_OrderInfos lazily builds one shared query by orderId
 * and reuses it for every later lookup.
 */
package com.telririx.first.idphoto.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "idphoto_order_info". DaoManager also updates its name, mobile and addr by orderId with raw SQL.
*/
public class IdphotoOrderInfoDao extends AbstractDao<IdphotoOrderInfo, Long> {

    /**
     * Must equal the table name written into createTable's SQL.
     */
    public static final String TABLENAME = "idphoto_order_info";

    /**
     * Properties of entity IdphotoOrderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 are the cursor offsets used in readEntity and one less than the bind
         * positions in bindValues. A new column has to be added consistently in Properties,
         * createTable, both bindValues overloads and both readEntity overloads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property OrderId = new Property(1, Long.class, "orderId", false, "orderId");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property ComType = new Property(3, int.class, "comType", false, "comType");
        public final static Property Num = new Property(4, int.class, "num", false, "num");
        public final static Property IdphotoName = new Property(5, String.class, "idphotoName", false, "idphotoName");
        public final static Property KeyId = new Property(6, Long.class, "keyId", false, "keyId");
        public final static Property CloudColorId = new Property(7, long.class, "cloudColorId", false, "cloudColorId");
        public final static Property Name = new Property(8, String.class, "name", false, "name");
        public final static Property Mobile = new Property(9, String.class, "mobile", false, "mobile");
        public final static Property Addr = new Property(10, String.class, "addr", false, "addr");
        public final static Property CreateTime = new Property(11, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(12, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(13, Long.class, "cloudId", false, "cloudId");
    }

    /**
     * Built on the first call of _queryIdphotoOrder_OrderInfos and kept for the DAO's lifetime;
     * its single parameter is rebound on each call.
     */
    private Query<IdphotoOrderInfo> idphotoOrder_OrderInfosQuery;

    public IdphotoOrderInfoDao(DaoConfig config) {
        super(config);
    }

    public IdphotoOrderInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns marked NOT NULL are exactly those backed by primitive fields. AUTOINCREMENT
        // keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_order_info\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"orderId\" INTEGER," + // 1: orderId
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"comType\" INTEGER NOT NULL ," + // 3: comType
                "\"num\" INTEGER NOT NULL ," + // 4: num
                "\"idphotoName\" TEXT," + // 5: idphotoName
                "\"keyId\" INTEGER," + // 6: keyId
                "\"cloudColorId\" INTEGER NOT NULL ," + // 7: cloudColorId
                "\"name\" TEXT," + // 8: name
                "\"mobile\" TEXT," + // 9: mobile
                "\"addr\" TEXT," + // 10: addr
                "\"createTime\" INTEGER," + // 11: createTime
                "\"cloudUpdateTime\" INTEGER," + // 12: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 13: cloudId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoOrderInfo entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes a skipped
        // position NULL. Without it, a reused statement would keep the previous entity's value
        // there.
        stmt.clearBindings();

        Long id = entity.getId();
        // When id is null, position 1 stays NULL and SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindLong(2, orderId);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getComType());
        stmt.bindLong(5, entity.getNum());

        String idphotoName = entity.getIdphotoName();
        if (idphotoName != null) {
            stmt.bindString(6, idphotoName);
        }

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(7, keyId);
        }
        // Bound at position 8 for column ordinal 7, following the same ordinal+1 rule as every
        // other field.
        stmt.bindLong(8, entity.getCloudColorId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(10, mobile);
        }

        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(11, addr);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(12, createTime);
        }

        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(13, cloudUpdateTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(14, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoOrderInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindLong(2, orderId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getComType());
        stmt.bindLong(5, entity.getNum());

        String idphotoName = entity.getIdphotoName();
        if (idphotoName != null) {
            stmt.bindString(6, idphotoName);
        }

        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(7, keyId);
        }
        stmt.bindLong(8, entity.getCloudColorId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(10, mobile);
        }

        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(11, addr);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(12, createTime);
        }

        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(13, cloudUpdateTime);
        }

        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(14, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL id column instead of 0, so a missing key stays distinguishable
        // from a real one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IdphotoOrderInfo readEntity(Cursor cursor, int offset) {
        // Column i of this entity lives at offset+i, which lets the entity be read from a wider
        // result row. For example, with offset 14 the orderId comes from column 15 and cloudId
        // from column 27.
        IdphotoOrderInfo entity = new IdphotoOrderInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // orderId
            cursor.getInt(offset + 2), // type
            cursor.getInt(offset + 3), // comType
            cursor.getInt(offset + 4), // num
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // idphotoName
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // keyId
            cursor.getLong(offset + 7), // cloudColorId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mobile
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // addr
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // createTime
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // cloudUpdateTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // cloudId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdphotoOrderInfo entity, int offset) {
        // Refreshes an existing instance in place using the same column mapping as the
        // constructing overload; the two must stay aligned.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setComType(cursor.getInt(offset + 3));
        entity.setNum(cursor.getInt(offset + 4));
        entity.setIdphotoName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKeyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCloudColorId(cursor.getLong(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMobile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCloudUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCloudId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(IdphotoOrderInfo entity, long rowId) {
        // The row id returned by the insert becomes the entity's id and the key reported back to
        // the caller.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IdphotoOrderInfo entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoOrderInfo entity) {
        // Unlike getKey this dereferences entity directly, so it must not be passed null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows to be changed through update() rather than only inserted or
        // deleted.
        return true;
    }

    /** Lists the info rows of the order with this local id; backs IdphotoOrder.getOrderInfos(). */
    public List<IdphotoOrderInfo> _queryIdphotoOrder_OrderInfos(Long orderId) {
        // The lock makes sure only one thread builds and stores the shared query when several make
        // their first call together.
        synchronized (this) {
            if (idphotoOrder_OrderInfosQuery == null) {
                QueryBuilder<IdphotoOrderInfo> queryBuilder = queryBuilder();
                // The null is a placeholder; setParameter(0, ...) replaces it with the requested
                // orderId on every call.
                queryBuilder.where(Properties.OrderId.eq(null));
                idphotoOrder_OrderInfosQuery = queryBuilder.build();
            }
        }
        // The built query is shared; each thread gets its own copy to bind the order id into.
        Query<IdphotoOrderInfo> query = idphotoOrder_OrderInfosQuery.forCurrentThread();
        query.setParameter(0, orderId);
        // Returns every row whose orderId equals the argument, or an empty list when the order has
        // none.
        return query.list();
    }

}
