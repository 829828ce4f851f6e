/*
 * Wraps the app database in one stateless singleton. Every call fetches the connection through
 * db(), so each call throws IllegalStateException until a SQLiteHelper exists. Device tables store
 * whole EqupInfo objects as Java-serialized blobs beside the id columns used in WHERE clauses.
 * Reads deserialize those blobs and drop any that no longer read back. Multi-step changes, such as
 * replacing a play mode's cache or updating the traffic count, run in one transaction, so an
 * exception part-way leaves the old rows. The traffic table keeps one row per month holding the
 * totals and the last counter readings, and each call turns those readings into a delta.
 */
package com.fenlenia.lsplat.work.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Process;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Flow;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.utils.TrafficLimitValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the tables of SQLiteHelper (the database BitdogInterface holds). Devices are kept
 * whole as serialized EqupInfo (they travel as Serializable between screens too), next to the columns
 * the lookups use. All values go in as parameters.
 */
public class DBAction {
    /**
     * Created eagerly and holds no fields, so sharing it across threads shares no state; the
     * connection comes from db() on every call.
     */
    private static final DBAction instance = new DBAction();
    /** Over-allowance tips per month (SystemEventService posts one while fewer are counted). */
    private static final int MAX_FLOW_TIPS = 3;
    /** netType values of SystemEventService. */
    private static final int NET_WIFI = 8;
    private static final int NET_NONE = 16;
    /**
     * Tested as a bit. Neither 8 (Wi-Fi) nor 16 (no network) has bit 2 set, so neither can raise a
     * tip.
     */
    private static final int NET_MOBILE_FLAG = 2;


    private DBAction() {
    }

    public static DBAction getInstance() {
        return instance;
    }

    /**
     * Every public method starts here. Before a helper exists each one throws
     * IllegalStateException, which AccountAction catches as RuntimeException so that a sign-in
     * still stands.
     */
    private SQLiteDatabase db() {
        SQLiteHelper helper = SQLiteHelper.current();
        if (helper == null) {
            throw new IllegalStateException("no database: BitdogInterface.init has not been given a SQLiteHelper");
        }
        return helper.getWritableDatabase();
    }

    // ---- play cache -------------------------------------------------------------------------

    /**
     * Replaces the cached devices of a play mode with devices, in their order.
     */
    public void insertPlayCache(List<? extends EqupInfo> devices, int playMode) {
        SQLiteDatabase db = db();
        // The delete and the inserts commit together. An exception in the loop skips
        // setTransactionSuccessful, so endTransaction rolls back and the mode keeps its old cache.
        db.beginTransaction();
        try {
            // Scoped to playMode: the cached devices of other play modes are untouched.
            db.delete(SQLiteHelper.TABLE_PLAY_CACHE, "play_mode = ?", new String[]{String.valueOf(playMode)});
            if (devices != null) {
                int position = 0;
                for (EqupInfo device : devices) {
                    byte[] data = toBytes(device);
                    // A device that cannot be serialized is skipped without advancing position, so
                    // positions stay gapless. For example, with three devices where the second
                    // fails, the rows get positions 0 and 1.
                    if (data == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("play_mode", playMode);
                    values.put("position", position++);
                    values.put("equp_id", device.getEqupId());
                    values.put("abs_mode", device.getAbsMode());
                    values.put("device", data);
                    db.insert(SQLiteHelper.TABLE_PLAY_CACHE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cached devices of a play mode in their order; empty when none.
     */
    public List<EqupInfo> queryPlayCache(int playMode) {
        List<EqupInfo> list = new ArrayList<>();
        try (Cursor c = db().query(SQLiteHelper.TABLE_PLAY_CACHE, new String[]{"device"}, "play_mode = ?",
                new String[]{String.valueOf(playMode)}, null, null, "position ASC, _id ASC")) {
            while (c.moveToNext()) {
                Object device = fromBytes(c.getBlob(0));
                // Blobs that fail to read back, or are not EqupInfo, are dropped, so the list can
                // be shorter than the stored rows.
                if (device instanceof EqupInfo) {
                    list.add((EqupInfo) device);
                }
            }
        }
        return list;
    }

    /** Empties the play cache of every play mode. */
    public void clearPlayCache() {
        db().delete(SQLiteHelper.TABLE_PLAY_CACHE, null, null);
    }

    // ---- pictures and videos taken -----------------------------------------------------------

    /**
     * Records a picture (tag 1) or video (tag 2) for the album; a record with the same path and file
     * name is replaced. A missing time becomes now (also set on info).
     */
    public void insertDeviceMedia(ImageInfo info) {
        // A null path is refused, but "" is accepted as a path; the file name must be non-empty.
        if (info == null || TextUtils.isEmpty(info.getFileName()) || info.getPath() == null) {
            return;
        }
        if (info.getTime() <= 0) {
            // The caller's own info object sees the new time too, since the setter is called on
            // it.
            info.setTime(System.currentTimeMillis());
        }
        ContentValues values = new ContentValues();
        values.put("tag", info.getTag());
        values.put("path", info.getPath());
        values.put("file_name", info.getFileName());
        values.put("play_mode", info.getPlayMode());
        values.put("player_id", info.getPlayerId());
        values.put("device_id", info.getdId());
        values.put("device_name", info.getdName());
        values.put("channel", info.getChannel());
        values.put("curr_user", info.getCurrUser());
        values.put("time", info.getTime());
        values.put("width", info.getWidth());
        values.put("height", info.getHeight());
        values.put("x", info.getX());
        values.put("y", info.getY());
        db().insert(SQLiteHelper.TABLE_DEVICE_MEDIA, null, values);
    }

    /**
     * Forgets the record of path + fileName.
     *
     * @return the number of records removed (0 or 1)
     */
    public int deleteDeviceMedia(String path, String fileName) {
        if (path == null || fileName == null) {
            return 0;
        }
        // Both columns must match exactly; a record stored with another path but the same file
        // name stays.
        return db().delete(SQLiteHelper.TABLE_DEVICE_MEDIA, "path = ? AND file_name = ?", new String[]{path, fileName});
    }

    /**
     * Every picture and video recorded, newest first, as the players reported them (path and file
     * name as stored: a video's is its .h264 name in the recording folder).
     */
    public List<ImageInfo> queryDeviceMedia() {
        List<ImageInfo> list = new ArrayList<>();
        // A null projection reads every column, which the loop below looks up by name.
        try (Cursor c = db().query(SQLiteHelper.TABLE_DEVICE_MEDIA, null, null, null, null, null, "time DESC, _id DESC")) {
            while (c.moveToNext()) {
                ImageInfo info = new ImageInfo();
                info.setTag(c.getInt(c.getColumnIndexOrThrow("tag")));
                info.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                info.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
                info.setPlayMode(c.getInt(c.getColumnIndexOrThrow("play_mode")));
                info.setPlayerId(c.getInt(c.getColumnIndexOrThrow("player_id")));
                info.setdId(c.getString(c.getColumnIndexOrThrow("device_id")));
                String name = c.getString(c.getColumnIndexOrThrow("device_name"));
                // Only the device name is turned from null into ""; the other string fields may
                // come back null.
                info.setdName(name == null ? "" : name);
                info.setChannel(c.getString(c.getColumnIndexOrThrow("channel")));
                info.setCurrUser(c.getString(c.getColumnIndexOrThrow("curr_user")));
                info.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                info.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
                info.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                info.setX(c.getInt(c.getColumnIndexOrThrow("x")));
                info.setY(c.getInt(c.getColumnIndexOrThrow("y")));
                list.add(info);
            }
        }
        return list;
    }

    // ---- favorites ------------------------------------------------------------------------------

    /** Marks a device channel (device id + abs mode) as a favorite. */
    public void insertFavoritesPlayerDevice(EqupInfo device) {
        // A device without an id is ignored, since the favorite lookups match on equp_id.
        if (device == null || device.getEqupId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("equp_id", device.getEqupId());
        values.put("abs_mode", device.getAbsMode());
        values.put("device_name", device.getDeviceName());
        values.put("device", toBytes(device));
        values.put("time", System.currentTimeMillis());
        db().insert(SQLiteHelper.TABLE_FAVORITES, null, values);
    }

    public void deleteFavoritesPlayerDevice(String equpId, int absMode) {
        if (equpId == null) {
            return;
        }
        db().delete(SQLiteHelper.TABLE_FAVORITES, "equp_id = ? AND abs_mode = ?",
                new String[]{equpId, String.valueOf(absMode)});
    }

    public boolean isFavorites(String equpId, int absMode) {
        if (equpId == null) {
            return false;
        }
        try (Cursor c = db().query(SQLiteHelper.TABLE_FAVORITES, new String[]{"_id"}, "equp_id = ? AND abs_mode = ?",
                new String[]{equpId, String.valueOf(absMode)}, null, null, null, "1")) {
            // The query is limited to one row, so only existence is checked.
            return c.moveToFirst();
        }
    }

    // ---- devices added by serial number ----------------------------------------------------------

    /** Keeps a device added by serial number (replacing the one with the same id). */
    public void insertSNPlayerDevice(EqupInfo device) {
        // Serialized before the null checks; toBytes(null) returns null, so a null device still
        // returns here without storing anything.
        byte[] data = toBytes(device);
        if (device == null || device.getEqupId() == null || data == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("equp_id", device.getEqupId());
        values.put("device_name", device.getDeviceName());
        values.put("device", data);
        values.put("time", System.currentTimeMillis());
        db().insert(SQLiteHelper.TABLE_SN_DEVICE, null, values);
    }

    /** The devices added by serial number, oldest first. */
    public List<EqupInfo> querySNPlayerDevices() {
        List<EqupInfo> list = new ArrayList<>();
        // Unreadable blobs are dropped, as in queryPlayCache.
        try (Cursor c = db().query(SQLiteHelper.TABLE_SN_DEVICE, new String[]{"device"}, null, null, null, null, "_id ASC")) {
            while (c.moveToNext()) {
                Object device = fromBytes(c.getBlob(0));
                if (device instanceof EqupInfo) {
                    list.add((EqupInfo) device);
                }
            }
        }
        return list;
    }

    public void deleteSNPlayerDevice(String equpId) {
        if (equpId == null) {
            return;
        }
        // Removes every row with that id, whatever its name or time.
        db().delete(SQLiteHelper.TABLE_SN_DEVICE, "equp_id = ?", new String[]{equpId});
    }

    // ---- AI face results -----------------------------------------------------------------------

    public void insertFaceAttr(FaceAttrInfo info) {
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", info.getType());
        values.put("age", info.getAge());
        values.put("sex", info.getSex());
        values.put("eyeocc", info.getEyeocc());
        values.put("headwear", info.getHeadwear());
        values.put("name", info.getName());
        values.put("similarity", info.getSimilarity());
        values.put("time", info.getTime());
        values.put("capture_pic_name", info.getCapturePicName());
        values.put("compare_lib_pic_name", info.getCompareLibPicName());
        values.put("compare_cap_pic_name", info.getCompareCapPicName());
        db().insert(SQLiteHelper.TABLE_FACE_ATTR, null, values);
    }

    /**
     * The oldest face result (smallest id), as a list of one; empty when there is none.
     */
    public List<FaceAttrInfo> queryMinIdFaceInfo() {
        List<FaceAttrInfo> list = new ArrayList<>();
        // Ordered by _id with a limit of one, so repeated calls paired with deleteFaceAttrInfo
        // walk the results oldest first.
        try (Cursor c = db().query(SQLiteHelper.TABLE_FACE_ATTR, null, null, null, null, null, "_id ASC", "1")) {
            if (c.moveToFirst()) {
                FaceAttrInfo info = new FaceAttrInfo();
                info.setType(c.getString(c.getColumnIndexOrThrow("type")));
                info.setAge(c.getInt(c.getColumnIndexOrThrow("age")));
                info.setSex(c.getInt(c.getColumnIndexOrThrow("sex")));
                info.setEyeocc(c.getInt(c.getColumnIndexOrThrow("eyeocc")));
                info.setHeadwear(c.getInt(c.getColumnIndexOrThrow("headwear")));
                info.setName(c.getString(c.getColumnIndexOrThrow("name")));
                info.setSimilarity(c.getInt(c.getColumnIndexOrThrow("similarity")));
                info.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                info.setCapturePicName(c.getString(c.getColumnIndexOrThrow("capture_pic_name")));
                info.setCompareLibPicName(c.getString(c.getColumnIndexOrThrow("compare_lib_pic_name")));
                info.setCompareCapPicName(c.getString(c.getColumnIndexOrThrow("compare_cap_pic_name")));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Removes the oldest record that matches info (type, time and picture names; the bean carries
     * no id).
     */
    public void deleteFaceAttrInfo(FaceAttrInfo info) {
        if (info == null) {
            return;
        }
        // IFNULL on the column and nn on the value make null and "" match each other. MIN(_id)
        // removes only the oldest of identical rows. When no row matches, the subquery yields
        // NULL, _id = NULL is never true, and nothing is deleted.
        db().execSQL("DELETE FROM " + SQLiteHelper.TABLE_FACE_ATTR + " WHERE _id = (SELECT MIN(_id) FROM "
                        + SQLiteHelper.TABLE_FACE_ATTR + " WHERE IFNULL(type, '') = ? AND time = ?"
                        + " AND IFNULL(capture_pic_name, '') = ? AND IFNULL(compare_lib_pic_name, '') = ?"
                        + " AND IFNULL(compare_cap_pic_name, '') = ?)",
                new Object[]{nn(info.getType()), info.getTime(), nn(info.getCapturePicName()),
                        nn(info.getCompareLibPicName()), nn(info.getCompareCapPicName())});
    }

    // ---- traffic ---------------------------------------------------------------------------------

    /**
     * Adds the app's traffic since the last call to this month's count, as Wi-Fi (netType 8) or
     * mobile data (any other type but 16, no network), and answers the month's totals with the
     * chosen allowance. The first call only takes the counters as a base. When the connection is
     * mobile (flag 2), the month's mobile bytes pass the allowance and fewer than 3 tips are counted,
     * the answer carries the count so far and one more tip is counted (the caller posts it).
     */
    public synchronized Flow updateFlowData(int netType) {
        // TrafficStats reports -1 when per-uid counts are unsupported; clamping to 0 keeps a
        // negative value out of the base and the deltas.
        long rx = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
        long tx = Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
        // Locale.US keeps the six-digit year-and-month key in ASCII digits whatever the phone's
        // language, so rows of the same month always compare equal.
        String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
        Flow flow = new Flow();
        flow.setMonth(month);
        // The allowance is read anew on every call, so a change of limit applies to the next
        // check.
        flow.setMax_Bytes(TrafficLimitValue.getInstance().getMaxBytes());
        SQLiteDatabase db = db();
        // The read of the last row and the write of the new one form one step. Together with
        // synchronized, this stops two calls from taking the same base and counting the same bytes
        // twice.
        db.beginTransaction();
        try {
            boolean hasBase = false;
            boolean hasMonth = false;
            long lastRx = 0;
            long lastTx = 0;
            // The newest row serves as the base whatever its month. When the month has changed,
            // the totals start from 0, yet the delta since the old month's last reading is counted
            // into the new month.
            try (Cursor c = db.query(SQLiteHelper.TABLE_FLOW, null, null, null, null, null, "_id DESC", "1")) {
                if (c.moveToFirst()) {
                    hasBase = true;
                    lastRx = c.getLong(c.getColumnIndexOrThrow("last_rx"));
                    lastTx = c.getLong(c.getColumnIndexOrThrow("last_tx"));
                    if (month.equals(c.getString(c.getColumnIndexOrThrow("month")))) {
                        hasMonth = true;
                        flow.setMobile_RxBytes(c.getLong(c.getColumnIndexOrThrow("mobile_rx")));
                        flow.setMobile_TxBytes(c.getLong(c.getColumnIndexOrThrow("mobile_tx")));
                        flow.setWifi_RxBytes(c.getLong(c.getColumnIndexOrThrow("wifi_rx")));
                        flow.setWifi_TxBytes(c.getLong(c.getColumnIndexOrThrow("wifi_tx")));
                        flow.setTips_size(c.getInt(c.getColumnIndexOrThrow("tips_size")));
                    }
                }
            }
            // On the very first call there is no base: the totals stay 0 and only the current
            // counters are stored.
            if (hasBase) {
                // The counters start again at 0 when the phone restarts.
                long dRx = rx >= lastRx ? rx - lastRx : rx;
                long dTx = tx >= lastTx ? tx - lastTx : tx;
                if (netType == NET_WIFI) {
                    flow.setWifi_RxBytes(flow.getWifi_RxBytes() + dRx);
                    flow.setWifi_TxBytes(flow.getWifi_TxBytes() + dTx);
                } else if (netType != NET_NONE) {
                    flow.setMobile_RxBytes(flow.getMobile_RxBytes() + dRx);
                    flow.setMobile_TxBytes(flow.getMobile_TxBytes() + dTx);
                }
            }
            int tips = flow.getTips_size();
            // For example, with an allowance of 100 and mobile bytes 60 + 50 = 110, and 2 tips
            // counted, 3 is stored while flow still answers 2. On the next call 3 is not below 3,
            // so no further tip is counted that month.
            if ((netType & NET_MOBILE_FLAG) != 0 && tips < MAX_FLOW_TIPS
                    && flow.getMobile_RxBytes() + flow.getMobile_TxBytes() > flow.getMax_Bytes()) {
                tips++;
            }
            ContentValues values = new ContentValues();
            values.put("mobile_rx", flow.getMobile_RxBytes());
            values.put("mobile_tx", flow.getMobile_TxBytes());
            values.put("wifi_rx", flow.getWifi_RxBytes());
            values.put("wifi_tx", flow.getWifi_TxBytes());
            values.put("last_rx", rx);
            values.put("last_tx", tx);
            values.put("tips_size", tips);
            values.put("update_time", System.currentTimeMillis());
            // The month's row is updated in place; a new month, or the very first call, inserts a
            // row that becomes the next base.
            if (hasMonth) {
                db.update(SQLiteHelper.TABLE_FLOW, values, "month = ?", new String[]{month});
            } else {
                values.put("month", month);
                db.insert(SQLiteHelper.TABLE_FLOW, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return flow;
    }

    // ---- accounts signed in on this phone --------------------------------------------------------

    /**
     * Keeps a sign-in; the record of the same account is replaced. A missing time becomes now.
     */
    public void saveLoginRecord(LoginRecord record) {
        if (record == null || TextUtils.isEmpty(record.getAccount())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account", record.getAccount());
        values.put("password", record.getPassword());
        values.put("login_type", record.getLoginType());
        values.put("user_id", record.getUserId());
        values.put("icon_url", record.getIconUrl());
        values.put("user_name", record.getUserName());
        // A time of 0 or less becomes now, so a record read back keeps its original time when it
        // is saved again.
        values.put("time", record.getTime() > 0 ? record.getTime() : System.currentTimeMillis());
        db().insert(SQLiteHelper.TABLE_LOGIN_RECORD, null, values);
    }

    /** The sign-ins kept, newest first. */
    public List<LoginRecord> queryLoginRecords() {
        List<LoginRecord> list = new ArrayList<>();
        // The newest sign-in comes first; _id breaks ties between records with the same time.
        try (Cursor c = db().query(SQLiteHelper.TABLE_LOGIN_RECORD, null, null, null, null, null, "time DESC, _id DESC")) {
            while (c.moveToNext()) {
                LoginRecord record = new LoginRecord();
                record.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
                record.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
                record.setLoginType(c.getString(c.getColumnIndexOrThrow("login_type")));
                record.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                record.setIconUrl(c.getString(c.getColumnIndexOrThrow("icon_url")));
                record.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
                record.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                list.add(record);
            }
        }
        return list;
    }

    public void deleteLoginRecord(String account) {
        // A null account is ignored; "" is passed on and removes only rows whose account is
        // exactly "".
        if (account == null) {
            return;
        }
        db().delete(SQLiteHelper.TABLE_LOGIN_RECORD, "account = ?", new String[]{account});
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static String nn(String s) {
        // Used with IFNULL in deleteFaceAttrInfo, so a null field and "" are treated alike.
        return s == null ? "" : s;
    }


    /**
     * Uses Java serialization. Any IOException, such as NotSerializableException from a field of
     * the device, gives null, which insertPlayCache and insertSNPlayerDevice treat as "do not
     * store".
     */
    private static byte[] toBytes(Serializable value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * A null blob gives null too, so every caller checks the type of the result before using it.
     */
    private static Object fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // a device saved by an older version of its class: it is left out
            return null;
        }
    }
}
