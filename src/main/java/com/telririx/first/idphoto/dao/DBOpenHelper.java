package com.telririx.first.idphoto.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * The app's open helper for its database file. On an upgrade the stored rows are kept: only the
 * tables that don't exist yet are created.
 */
public class DBOpenHelper extends DaoMaster.OpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only tables that are missing get created here. A table that already exists keeps its old
        // columns, even if its DAO now declares different ones.
        DaoMaster.createAllTables(db, true);
    }
}
