package com.telririx.first.idphoto.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the local database (schema version 1): knows every DAO and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This is the version handed to the open helper. Raising it makes SQLite call onUpgrade for a
     * database file created with a lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates all tables; with ifNotExists the ones already present are kept as they are. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates its own table. An entity left out here gets no table, so its first
        // query fails.
        IdphotoDao.createTable(db, ifNotExists);
        IdphotoPrintDao.createTable(db, ifNotExists);
        IdphotoColorDao.createTable(db, ifNotExists);
        SearchRecordDao.createTable(db, ifNotExists);
        IdphotoOrderDao.createTable(db, ifNotExists);
        IdphotoOrderInfoDao.createTable(db, ifNotExists);
        ExpressDao.createTable(db, ifNotExists);
        IdphotoUserDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering builds the DaoConfig that every session clones. A DAO missing here makes the
        // config lookup in DaoSession return null, and the session constructor then throws.
        registerDaoClass(IdphotoDao.class);
        registerDaoClass(IdphotoPrintDao.class);
        registerDaoClass(IdphotoColorDao.class);
        registerDaoClass(SearchRecordDao.class);
        registerDaoClass(IdphotoOrderDao.class);
        registerDaoClass(IdphotoOrderInfoDao.class);
        registerDaoClass(ExpressDao.class);
        registerDaoClass(IdphotoUserDao.class);
    }

    /** A session that keeps one object per row (identity scope per session). */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database and creates all tables on its first creation.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // This is a plain CREATE TABLE because a freshly created file holds no tables yet.
            createAllTables(db, false);
        }
    }
}
