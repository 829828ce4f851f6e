/*
 * Creates and opens the app's SQLite database of seven tables, all built from the CREATE_*
 * statements. Those statements use IF NOT EXISTS, so running them again never touches a table that
 * already exists. SQLiteOpenHelper opens the file lazily and calls onCreate only when the file is
 * new. Each new helper also records itself in a static field. reCreatePlayCache and current are
 * static so the play cache can be emptied from anywhere; current prefers the helper the bus holds
 * and falls back to the last one constructed.
 */
package com.fenlenia.lsplat.work.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellarel.lsapc.lsacore.BitdogInterface;

/**
 * The app's local database. BitVisionIml hands one to BitdogInterface.init, which keeps it
 * (BitdogInterface.getInstance().getDatabase()); DBAction reads and writes the tables below through it.
 * <ul>
 * <li>play_cache: the devices and channels the preview screens showed last, per play mode, in screen
 * order (the device itself as a serialized EqupInfo).</li>
 * <li>device_media: pictures (tag 1) and videos (tag 2) taken from the players, for the album.</li>
 * <li>favorites: favorite devices and channels, one row per device id and channel (abs_mode).</li>
 * <li>sn_player_device: devices added by serial number and kept on the phone.</li>
 * <li>face_attr: AI face results from the devices.</li>
 * <li>flow: the app's own traffic per month, split into mobile and Wi-Fi, and the tips given.</li>
 * <li>login_record: the accounts signed in on this phone.</li>
 * </ul>
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * File name inside the app's private database folder; a different name would open a new, empty
     * database.
     */
    public static final String DB_NAME = "lsplat_work.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers the next
     * time the database is opened.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_PLAY_CACHE = "play_cache";
    public static final String TABLE_DEVICE_MEDIA = "device_media";
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_SN_DEVICE = "sn_player_device";
    public static final String TABLE_FACE_ATTR = "face_attr";
    public static final String TABLE_FLOW = "flow";
    public static final String TABLE_LOGIN_RECORD = "login_record";

    /**
     * play_cache has no unique constraint, so inserting a row for a play mode and position that
     * already has one keeps both rows.
     */
    static final String CREATE_PLAY_CACHE = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAY_CACHE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "play_mode INTEGER NOT NULL, "
            + "position INTEGER NOT NULL, "
            + "equp_id TEXT, "
            + "abs_mode INTEGER, "
            + "device BLOB NOT NULL)";

    /**
     * Saving the same path and file name again replaces the earlier row, so the album lists each
     * file once; the replacing row gets a new _id.
     */
    static final String CREATE_DEVICE_MEDIA = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_MEDIA + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "tag INTEGER NOT NULL, "
            + "path TEXT NOT NULL, "
            + "file_name TEXT NOT NULL, "
            + "play_mode INTEGER, "
            + "player_id INTEGER, "
            + "device_id TEXT, "
            + "device_name TEXT, "
            + "channel TEXT, "
            + "curr_user TEXT, "
            + "time INTEGER, "
            + "width INTEGER, "
            + "height INTEGER, "
            + "x INTEGER, "
            + "y INTEGER, "
            + "UNIQUE (path, file_name) ON CONFLICT REPLACE)";

    /**
     * One row per equp_id and abs_mode pair: adding the same channel again overwrites the row,
     * including its time.
     */
    static final String CREATE_FAVORITES = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "equp_id TEXT NOT NULL, "
            + "abs_mode INTEGER NOT NULL, "
            + "device_name TEXT, "
            + "device BLOB, "
            + "time INTEGER, "
            + "UNIQUE (equp_id, abs_mode) ON CONFLICT REPLACE)";

    static final String CREATE_SN_DEVICE = "CREATE TABLE IF NOT EXISTS " + TABLE_SN_DEVICE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "equp_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
            + "device_name TEXT, "
            + "device BLOB NOT NULL, "
            + "time INTEGER)";

    static final String CREATE_FACE_ATTR = "CREATE TABLE IF NOT EXISTS " + TABLE_FACE_ATTR + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type TEXT, "
            + "age INTEGER, "
            + "sex INTEGER, "
            + "eyeocc INTEGER, "
            + "headwear INTEGER, "
            + "name TEXT, "
            + "similarity INTEGER, "
            + "time INTEGER, "
            + "capture_pic_name TEXT, "
            + "compare_lib_pic_name TEXT, "
            + "compare_cap_pic_name TEXT)";

    /**
     * month is UNIQUE without a conflict clause, so a second insert for the same month fails with
     * a constraint error; a month's totals must be changed by updating its row.
     */
    static final String CREATE_FLOW = "CREATE TABLE IF NOT EXISTS " + TABLE_FLOW + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "month TEXT NOT NULL UNIQUE, "
            + "mobile_rx INTEGER NOT NULL DEFAULT 0, "
            + "mobile_tx INTEGER NOT NULL DEFAULT 0, "
            + "wifi_rx INTEGER NOT NULL DEFAULT 0, "
            + "wifi_tx INTEGER NOT NULL DEFAULT 0, "
            + "last_rx INTEGER NOT NULL DEFAULT 0, "
            + "last_tx INTEGER NOT NULL DEFAULT 0, "
            + "tips_size INTEGER NOT NULL DEFAULT 0, "
            + "update_time INTEGER)";

    /**
     * Signing in again with a saved account replaces its row, leaving one row per account.
     */
    static final String CREATE_LOGIN_RECORD = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN_RECORD + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "account TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
            + "password TEXT, "
            + "login_type TEXT, "
            + "user_id TEXT, "
            + "icon_url TEXT, "
            + "user_name TEXT, "
            + "time INTEGER)";

    /** The helper made last, for reCreatePlayCache when the bus holds none. */
    private static volatile SQLiteHelper latest;

    /**
     * Constructing does not open the file; latest is set here so current can find this helper even
     * before the bus holds it.
     */
    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        latest = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the table order does not matter
        // because no table refers to another.
        db.execSQL(CREATE_PLAY_CACHE);
        db.execSQL(CREATE_DEVICE_MEDIA);
        db.execSQL(CREATE_FAVORITES);
        db.execSQL(CREATE_SN_DEVICE);
        db.execSQL(CREATE_FACE_ATTR);
        db.execSQL(CREATE_FLOW);
        db.execSQL(CREATE_LOGIN_RECORD);
    }

    /**
     * Every statement uses IF NOT EXISTS, so this only adds missing tables; the columns of
     * existing tables stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far; later versions add their changes here.
        onCreate(db);
    }

    /**
     * "Clear cache" (command 2071): drops the play cache table and makes it again, empty, so the
     * screens start without the devices they showed last. The other tables are kept.
     */
    public static void reCreatePlayCache() {
        SQLiteHelper helper = current();
        // With no helper from the bus or from a constructor there is no database to clear, so
        // nothing happens.
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // The drop and the create run in one transaction; if the create throws, endTransaction
        // without setTransactionSuccessful rolls the drop back and the old table stays.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_CACHE);
            db.execSQL(CREATE_PLAY_CACHE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The database the bus holds, or the helper made last when the bus holds none of this kind.
     */
    public static SQLiteHelper current() {
        SQLiteOpenHelper held = BitdogInterface.getInstance().getDatabase();
        // A different helper held by the bus, or none at all, fails this test and the fallback is
        // used.
        if (held instanceof SQLiteHelper) {
            return (SQLiteHelper) held;
        }
        // Null when no SQLiteHelper has been constructed in this process.
        return latest;
    }
}
