/*
 * Holds process-wide player state in one singleton plus three static platform fields. The login
 * flag and user name are volatile, so a value set on one thread is seen by the others. The
 * business store is a concurrent map for the same reason. The media folder getters only delegate
 * to FileManager, which decides the folder layout.
 */
package com.pellarel.player;

import com.fenlenia.lsplat.work.file.FileManager;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide player client state: the platform address and ports that command 1003 and
 * PlatformManager's login use, the platform login flag and user name, the time zone sent with
 * record requests, the media folders, and a small in-memory store of values that the screens hand
 * to the capture and recording code (saveBusinessDate / getBusinessDate).
 */
public class PlayerClient {

    /** Platform server address; empty until command 1003 or command 2062 supplies one. */
    public static String reginPlatform = "";
    /** Port for the SSL login; 0 when unknown. */
    public static int platformPort = 0;
    /** Port for the plain login; 0 when unknown. */
    public static int platformNoSslPort = 0;

    private static final PlayerClient INSTANCE = new PlayerClient();

    /**
     * A concurrent map, so screens and capture code on different threads can use it at once; it
     * never holds null keys or values.
     */
    private final Map<String, Object> businessData = new ConcurrentHashMap<>();
    private volatile boolean login = false;
    private volatile String userName = "";

    private PlayerClient() {
    }

    public static PlayerClient getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Null is stored as an empty string, so getUserName never returns null.
        this.userName = userName == null ? "" : userName;
    }

    /**
     * Standard offset of the default time zone in seconds (28800 for UTC+8), the "time_zone" of
     * record requests. Summer time is not included: callers add getDSTSavings() to the times
     * themselves.
     */
    public int getZoom() {
        // getRawOffset is in milliseconds; for UTC-5 it gives -18000000 / 1000 = -18000.
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    /** Stores a value under key; a null value removes the key. */
    public void saveBusinessDate(String key, Object value) {
        if (key == null) {
            return;
        }
        // A null value means removal, and a later getBusinessDate then returns null, just as for a
        // key that was never saved.
        if (value == null) {
            businessData.remove(key);
        } else {
            businessData.put(key, value);
        }
    }

    /** The value last saved under key, or null. */
    public Object getBusinessDate(String key) {
        // A null key is answered here because ConcurrentHashMap.get rejects null keys.
        return key == null ? null : businessData.get(key);
    }

    /** Folder of the raw .h264 recordings for a play type (1 live, 2 playback, 3 VR). */
    public String getH264Path(int type) {
        // type is passed through unchanged; FileManager alone decides what other values give.
        return FileManager.getMediaH264Dir(type);
    }

    /** Folder of the converted .mp4 recordings for a play type (1 live, 2 playback, 3 VR). */
    public String getMp4Path(int type) {
        return FileManager.getMediaVideoDir(type);
    }

    /** Folder of the recording thumbnails (the .jpeg named like the recording). */
    public String getImgPath() {
        return FileManager.getMediaVideoImg();
    }
}
