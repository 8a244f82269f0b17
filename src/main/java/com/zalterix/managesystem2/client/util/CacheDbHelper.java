/*
 * Opens the app's SQLite cache databases through SQLiteOpenHelper: type 1 is a single dealer cache
 * file and type 2 is a message store per owner. The type picks both the file name and the schema
 * version from parallel arrays. The helper is built on a DbPathContextWrapper so that names
 * resolve under the cache "db" folder. onCreate and onUpgrade branch on the same type to build or
 * migrate the tables.
 */
package com.zalterix.managesystem2.client.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public final class CacheDbHelper extends SQLiteOpenHelper {

    public static final class DbType {
        protected DbType() {
        }

        public static final int MESSAGE = 2;
        public static final int CACHE = 1;
    }

    /**
     * Indexed by type minus one: CACHE (1) is version 5 in "cache.db", and MESSAGE (2) is version
     * 1 in "msg/" plus the owner.
     */
    private static final int[] dbVersions = new int[]{5, 1};
    private static final String[] dbFileNames = new String[]{"cache.db", "msg/"};
    private int dbType;

    public CacheDbHelper(Context context, int dbType) {
        this(context, dbType, null);
    }

    /**
     * dbType is stored after the chained constructor returns, which still comes before onCreate
     * and onUpgrade, because SQLiteOpenHelper runs those only when a database is first opened. A
     * type outside 1..2 fails with an array index exception.
     */
    public CacheDbHelper(Context context, int dbType, String owner) {
        this(new DbPathContextWrapper(context), dbFileName(dbType, owner), dbVersions[dbType - 1]);
        this.dbType = dbType;
    }

    private CacheDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * For owner "u42" a message database is named "msg/u42", which the wrapper places in a "msg"
     * subfolder. A null or empty owner is rejected.
     */
    private static String dbFileName(int dbType, String owner) {
        String fileName;
        switch (dbType) {
            case CacheDbHelper.DbType.MESSAGE:
                if (TextUtils.isEmpty(owner))
                    throw new IllegalArgumentException();
                fileName = dbFileNames[CacheDbHelper.DbType.MESSAGE - 1] + owner;
                break;
            default:
                fileName = dbFileNames[dbType - 1];
                break;
        }
        return fileName;
    }

    /**
     * The dealer table built here already has isentitydealer, matching the column set onUpgrade
     * arrives at, so fresh and migrated databases agree.
     */
    public final void onCreate(SQLiteDatabase db) {
        String sql;
        switch (dbType) {
            case CacheDbHelper.DbType.CACHE:
                db.execSQL("create table dealercache("
                        + "_id integer primary key autoincrement,"
                        + "cachetype text,"
                        + "id text,"
                        + "code text,"
                        + "name text,"
                        + "type text,"
                        + "isclosed integer,"
                        + "createtime integer,"
                        + "localtime integer,"
                        + "isentitydealer integer)");
                break;
            case CacheDbHelper.DbType.MESSAGE:
                sql = "CREATE TABLE [msginfo] ([msgid] TEXT, "
                        + "                                              [msgtype] TEXT, "
                        + "                                            [content] TEXT, "
                        + "                                            [attachcontent] TEXT, "
                        + "                                      [sendtime] DATETIME, "
                        + "                                       [createtime] DATETIME, "
                        + "                                     [isreaded] NUMERIC, "
                        + "                                        [ordernumber] BIGINT, "
                        + "                                        [senderid] TEXT, "
                        + "                                           [sendername] TEXT, "
                        + "                                         [senderavatar] TEXT, "
                        + "                                       [groupid] TEXT, "
                        + "                                            CONSTRAINT [sqlite_autoindex_msginfo_1] PRIMARY KEY ([msgid]));"
                        + "CREATE INDEX [ix_ordernumber] ON [msginfo] ([ordernumber] DESC);";
                db.execSQL(sql);
                break;
        }
    }

    /**
     * Steps run cumulatively by old version. From 1 or 2 the table is dropped and rebuilt without
     * isentitydealer, which loses the cached rows, and the next step then adds that column. From 3
     * or 4 only the column is added. Message databases have no upgrade steps.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
        switch (dbType) {
            case CacheDbHelper.DbType.CACHE:
                if (oldver <= 2) {
                    db.execSQL("drop table dealercache");
                    db.execSQL("create table dealercache("
                            + "_id integer primary key autoincrement,"
                            + "cachetype text,"
                            + "id text,"
                            + "code text,"
                            + "name text,"
                            + "type text,"
                            + "isclosed integer,"
                            + "createtime integer,"
                            + "localtime integer)");
                }
                if (oldver <= 4)
                    db.execSQL("ALTER TABLE dealercache ADD isentitydealer integer");
                break;
        }
    }

}
