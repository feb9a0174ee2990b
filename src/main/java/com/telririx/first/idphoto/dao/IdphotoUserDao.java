/*
 * greenDAO data access object that maps IdphotoUser to the idphoto_user table. Apart from the
 * autoincrement key, every column is nullable, so bindValues binds each field only when it is
 * non-null and readEntity turns NULL columns back into null. Property ordinals fix the layout:
 * bind position is ordinal+1 and cursor column is offset+ordinal. After an insert,
 * updateKeyAfterInsert stores the generated row id on the entity.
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
 * DAO for table "idphoto_user".
*/
public class IdphotoUserDao extends AbstractDao<IdphotoUser, Long> {

    /**
     * Must equal the table name in createTable's SQL.
     */
    public static final String TABLENAME = "idphoto_user";

    /**
     * Properties of entity IdphotoUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 double as cursor offsets and, plus one, as bind positions; adding a
         * column means updating Properties, createTable and both overloads of bindValues and
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property UserType = new Property(1, Integer.class, "userType", false, "userType");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "nickname");
        public final static Property ImgPosition = new Property(3, Long.class, "imgPosition", false, "imgPosition");
        public final static Property ImgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
        public final static Property Unionid = new Property(5, String.class, "unionid", false, "unionid");
    }


    public IdphotoUserDao(DaoConfig config) {
        super(config);
    }

    public IdphotoUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns a call on an existing table into a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the key carries a constraint; the schema declares no index or uniqueness on
        // unionid, so two rows may share one.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_user\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"userType\" INTEGER," + // 1: userType
                "\"nickname\" TEXT," + // 2: nickname
                "\"imgPosition\" INTEGER," + // 3: imgPosition
                "\"imgUrl\" TEXT," + // 4: imgUrl
                "\"unionid\" TEXT);"); // 5: unionid
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoUser entity) {
        // Every non-key field here is optional and skipped when null, so this clear is what leaves
        // those positions NULL on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL so SQLite generates the key.
            stmt.bindLong(1, id);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            // The Integer is widened and bound as a long; readEntity reads it back with getInt.
            stmt.bindLong(2, userType);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        Long imgPosition = entity.getImgPosition();
        if (imgPosition != null) {
            stmt.bindLong(4, imgPosition);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }

        String unionid = entity.getUnionid();
        if (unionid != null) {
            stmt.bindString(6, unionid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoUser entity) {
        // Same bindings as the DatabaseStatement overload for the platform SQLiteStatement;
        // positions must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(2, userType);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        Long imgPosition = entity.getImgPosition();
        if (imgPosition != null) {
            stmt.bindLong(4, imgPosition);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }

        String unionid = entity.getUnionid();
        if (unionid != null) {
            stmt.bindString(6, unionid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null for a NULL id column rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IdphotoUser readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before reading, because every column in this table is
        // nullable; column i is read from offset+i.
        IdphotoUser entity = new IdphotoUser(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // imgPosition
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // unionid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdphotoUser entity, int offset) {
        // Refreshes an existing instance with the same null handling and positions as the
        // constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgPosition(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnionid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(IdphotoUser entity, long rowId) {
        // The insert's row id becomes the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IdphotoUser entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoUser entity) {
        // Dereferences entity directly, so it must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated through the DAO.
        return true;
    }

}
