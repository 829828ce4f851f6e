/* Stand-in for the camera maker's native player SDK (com.xc.p2pVideo.NativeMediaPlayer, a JNI
 * library that no registry serves). Requests reach the small set of simulated devices listed in
 * devices.json beside this file (see SimulatedDevices); answers go, as the real library does, to
 * the android.os.Handler handed to the last `new NativeMediaPlayer(handler)`:
 *   7827 JniResponseBean (JSON with "type", "code", "device_id", "channel_id", ...),
 *   7650 first decoded frame (arg1 and obj = player id), 7826 FrameSize for VR surfaces,
 *   4615 PostCurrTime while a record stream plays, 1922 ChangeStreamBean / 1924 stream switch,
 *   7651 connection failure of a direct stream (obj = player id).
 * A smart live stream ("smart_play" 1) of a smart device whose face mode is on reports one face:
 * its box, and its capture and/or its match in the device's first face library, with the
 * pictures written into the folder the play call names.
 * Requests are JSON object strings (what JniRequestUtils.getRequestToJni makes of a map).
 * Nothing is decoded or rendered: a stream that opens reports "playing" and, for record streams,
 * its play time; recordings are small files. */
package com.xc.p2pVideo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.PostCurrTime;
import com.pellarel.player.bean.ChangeStreamBean;
import com.xc.hdscreen.view.GLPlayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeMediaPlayer {

    private static final String TAG = "NativeMediaPlayer";
    private static final int MSG_JNI = 7827;
    private static final int MSG_DECODE_OK = 7650;
    private static final int MSG_FRAME_SIZE = 7826;
    private static final int MSG_CONN_FAILURE = 7651;
    private static final int MSG_PLAY_TIME = 4615;
    private static final int MSG_STREAM_OK = 1922;
    private static final int MSG_STREAM_FAILED = 1924;
    private static final int CONNECT_ERROR = 1010;
    private static final int WRONG_ACCOUNT = 402;
    private static final int NO_CHANNEL = 415;
    private static final int NO_RECORD = 2760;
    private static final int NO_SPEED = 439;
    private static final long TICK_MS = 1000;
    private static final long ROUND_TRIP_MS = 50;
    private static final long FACE_MS = 3000;

    /** Size of the frames of the stream that opened last (used to scale face boxes). */
    public static int width;
    public static int height;

    private static volatile Handler sHandler;
    private static NativeMediaPlayer sInstance;
    private static SimulatedDevices sim;
    private static final Map<Integer, Slot> SLOTS = new HashMap<>();
    private static Handler timer;
    private static boolean debugLog;

    /** Binds the native side to this handler: every later answer goes to it. */
    public NativeMediaPlayer(Handler handler) {
        synchronized (NativeMediaPlayer.class) {
            sHandler = handler;
            sInstance = this;
        }
    }

    private NativeMediaPlayer() {
    }

    public static synchronized NativeMediaPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new NativeMediaPlayer();
        }
        return sInstance;
    }

    /**
     * Binds player {@code playerId} to a view, device, channel and stream. A {@link GLFrameSurface}
     * view makes a VR player, whose first frame is announced with a FrameSize (7826); other views
     * get 7650. Mode 1 (url) opens its stream at once, as this app's demo and URL players expect
     * (they call JniStartDirectVideo only outside it; a second start changes nothing); mode 3
     * (private server) is started by JniStartDirectVideo.
     */
    public void NativeCreateMediaPlayer(GLSurfaceView view, int mode, String url, String deviceId,
                                        int channel, int maxChannel, int playerId, int stream,
                                        String userName, String privateName, String privatePwd,
                                        String privateServer, int privatePort, int isVr) {
        synchronized (NativeMediaPlayer.class) {
            Slot slot = slot(playerId);
            stopStream(slot);
            slot.view = view;
            slot.mode = mode;
            slot.url = mode == 3 ? privateServer : url;
            slot.deviceId = deviceId;
            slot.channel = channel;
            slot.stream = stream;
            slot.vr = view instanceof GLFrameSurface;
            log("NativeCreateMediaPlayer", "player " + playerId + " device " + deviceId + " mode " + mode);
            if (mode == 1) {
                JniStartDirectVideo(playerId);
            }
        }
    }

    /** Asks the view to draw again; a view without a renderer yet is left alone. */
    public static void drawFrame(GLSurfaceView view) {
        if (view instanceof GLPlayView || view instanceof GLFrameSurface) {
            view.requestRender();
        }
    }

    // ---- library and platform ------------------------------------------------------------

    public static synchronized void JniInitClassToJni() {
        devices();
    }

    public static synchronized void JniEnableDebugLog(int enable) {
        debugLog = enable != 0;
    }

    public static void JniAppInit(String ip, int port, String userName, String appVersion,
                                  String terminalName, int sslEnable) {
        platformLogin(ip, userName, port > 0);
    }

    public static void JniAppInit(String ip, String userName) {
        platformLogin(ip, userName, true);
    }

    /**
     * The platform answers over the network: the login's progress comes from the library's own
     * thread a round trip later, never within the call that asked for it.
     */
    private static synchronized void platformLogin(String ip, String userName, boolean portOk) {
        log("JniAppInit", ip + " " + userName);
        final boolean ok = !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(userName) && portOk;
        devices().platformOnline = ok;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ROUND_TRIP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (ok) {
                    sendLogin(0, 50);
                    sendLogin(0, 100);
                } else {
                    sendLogin(CONNECT_ERROR, 0);
                }
            }
        }, "platform-login").start();
    }

    /** Logs out of the platform: every platform session and every stream through it ends. */
    public static synchronized void JniAppExit() {
        devices().platformOnline = false;
        devices().closeSessions(false);
        for (Slot slot : SLOTS.values()) {
            if (!slot.local) {
                stopStream(slot);
            }
        }
    }

    /** Releases the library: all state is dropped and devices.json is read again on next use. */
    public static synchronized void JniAppClassExist() {
        for (Slot slot : SLOTS.values()) {
            stopStream(slot);
        }
        SLOTS.clear();
        sim = null;
    }

    public static synchronized void JniDeleteDevSession(String deviceId) {
        SimulatedDevices.Device device = devices().find(deviceId, null);
        if (device != null) {
            devices().closeSession(device, false);
        }
    }

    /** Takes a device id or the "ip:port" of a LAN device. */
    public static synchronized void JniDeleteDevLocalSession(String key) {
        SimulatedDevices.Device device = devices().find(key, null);
        if (device != null) {
            devices().closeSession(device, true);
        }
    }

    // ---- LAN search and Wi-Fi setup ---------------------------------------------------------

    /** Forgets the LAN devices found so far, with their LAN sessions. */
    public static synchronized void JniDeleteAllLocalDevices() {
        devices().closeSessions(true);
    }

    /** {"devices":[{"device_id","device_name","ip","port","channel_num"}]} of the devices on the LAN. */
    public static synchronized String JniGetLocalDevices() {
        JSONArray list = new JSONArray();
        for (SimulatedDevices.Device device : devices().lanDevices()) {
            JSONObject item = new JSONObject();
            put(item, "device_id", device.id);
            put(item, "device_name", device.name);
            put(item, "ip", device.ip);
            put(item, "port", device.port);
            put(item, "channel_num", device.channels.size());
            list.put(item);
        }
        JSONObject result = new JSONObject();
        put(result, "devices", list);
        return result.toString();
    }

    public static synchronized void JniWifiLinkSendOpen(String ssid, String password, String encodeType) {
        devices().wifiSsid = ssid == null ? "" : ssid;
        devices().wifiPassword = password == null ? "" : password;
    }

    /**
     * A device's access point is joined by the phone when the password is its own: the LAN then
     * holds that device alone. Any other network is the phone's own, which the devices not on the
     * LAN yet join, becoming findable. Returns 0, or 402 when the access point refuses the password.
     */
    public static synchronized int JniWifiLinkSendStart() {
        SimulatedDevices sim = devices();
        if (TextUtils.isEmpty(sim.wifiSsid)) {
            return 0;
        }
        SimulatedDevices.Device accessPoint = sim.accessPoint(sim.wifiSsid);
        if (accessPoint != null) {
            if (!accessPoint.apPassword.equals(sim.wifiPassword)) {
                return WRONG_ACCOUNT;
            }
            sim.joinedAccessPoint = accessPoint;
            return 0;
        }
        sim.joinedAccessPoint = null;
        for (SimulatedDevices.Device device : sim.devices.values()) {
            device.lan = true;
        }
        return 0;
    }

    public static synchronized void JniWifiLinkSendStop() {
    }

    public static synchronized void JniWifiLinkSendClose() {
        devices().wifiSsid = "";
        devices().wifiPassword = "";
    }

    // ---- live streams -------------------------------------------------------------------

    public static void JniGetDeviceStreamStates(String deviceId, String json) {
        streamStates(deviceId, json, false);
    }

    public static void JniGetLocalDeviceStreamStates(String deviceId, String json) {
        streamStates(deviceId, json, true);
    }

    private static synchronized void streamStates(String deviceId, String json, boolean local) {
        JSONObject req = parse("stream_states", json);
        int channel = channelOf(req, 0, 0);
        SimulatedDevices.Device device = connect(deviceId, req, local, channel);
        if (device == null) {
            return;
        }
        JSONObject reply = reply("stream_info", device.hasChannel(channel) ? 0 : NO_CHANNEL, device.id, channel);
        putStreamFlags(device, reply);
        sendJni(reply, 0);
    }

    public static void JniVideoPlay(int playerId, String json) {
        playLive(null, new int[]{playerId}, json, false, null);
    }

    public static void JniLocalVideoPlay(int playerId, String json) {
        playLive(null, new int[]{playerId}, json, true, null);
    }

    /**
     * {@code players} lists player ids like "1;3", matched in order with "channels" and "stream_type";
     * face pictures go into {@code imagePath}.
     */
    public static void JniVideoPlay(String deviceId, String players, String json, String imagePath) {
        playLive(deviceId, playerIds(players), json, false, imagePath);
    }

    public static void JniLocalVideoPlay(String deviceId, String players, String json, String imagePath) {
        playLive(deviceId, playerIds(players), json, true, imagePath);
    }

    private static synchronized void playLive(String deviceId, int[] ids, String json, boolean local, String imagePath) {
        JSONObject req = parse("video_play", json);
        if (ids.length == 0) {
            return;
        }
        Slot first = slot(ids[0]);
        String id = firstNonEmpty(deviceId, req.optString("device_id"), first.deviceId);
        SimulatedDevices.Device device = connect(id, req, local, channelOf(req, 0, first.channel));
        if (device == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            Slot slot = slot(ids[i]);
            startLive(device, slot, channelOf(req, i, slot.channel), streamOf(req, i, slot.stream), local);
            if (slot.open && req.optInt("smart_play") == 1 && imagePath != null) {
                watchFaces(device, slot, imagePath);
            }
        }
    }

    /** A smart channel reports the face it sees at once, then again each few seconds while its live stream is open. */
    private static void watchFaces(final SimulatedDevices.Device device, final Slot slot, final String imagePath) {
        sendFaces(device, slot, imagePath);
        slot.faces = new Runnable() {
            @Override
            public void run() {
                synchronized (NativeMediaPlayer.class) {
                    if (slot.faces == this && slot.open) {
                        sendFaces(device, slot, imagePath);
                        timer().postDelayed(this, FACE_MS);
                    }
                }
            }
        };
        timer().postDelayed(slot.faces, FACE_MS);
    }

    /**
     * The face the device sees, by the channel's face mode (face_modes[face_mode]: 0 off, 1
     * capture, 2 compare, 3 both): its box in 1/10000 of the frame, then its capture attributes
     * and/or its match in the first face library, each with its pictures.
     */
    private static void sendFaces(SimulatedDevices.Device device, Slot slot, String imagePath) {
        JSONObject params;
        try {
            params = device.params(slot.channel);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONArray modes = params.optJSONArray("face_modes");
        int mode = modes == null ? 0 : modes.optInt(params.optInt("face_mode"));
        if (!params.optBoolean("issmart") || mode <= 0) {
            return;
        }
        JSONObject box = new JSONObject();
        put(box, "leftTopX", 4000);
        put(box, "leftTopY", 2500);
        put(box, "rightBotX", 6000);
        put(box, "rightBotY", 6500);
        JSONObject points = reply("face_framework_point", 0, device.id, slot.channel);
        put(points, "face_points_info", new JSONArray().put(box));
        sendJni(points, slot.playerId);
        long now = System.currentTimeMillis();
        String prefix = device.id + "_" + slot.channel + "_" + now;
        if (mode == 1 || mode == 3) {
            JSONObject capture = reply("face_capture_attr", 0, device.id, slot.channel);
            put(capture, "age", 30);
            put(capture, "sex", 1);
            put(capture, "eyeocc", 0);
            put(capture, "headwear", 0);
            put(capture, "time", now);
            put(capture, "capture_pic_name", facePicture(imagePath, prefix + "_cap.jpg"));
            sendJni(capture, slot.playerId);
        }
        JSONArray libraries = params.optJSONArray("face_attr_library");
        if ((mode == 2 || mode == 3) && libraries != null && libraries.length() > 0) {
            JSONObject match = reply("face_compare_result", 0, device.id, slot.channel);
            put(match, "name", libraries.optString(0));
            put(match, "similarity", 92);
            put(match, "time", now);
            put(match, "compare_lib_pic_name", facePicture(imagePath, prefix + "_lib.jpg"));
            put(match, "compare_cap_pic_name", facePicture(imagePath, prefix + "_cmp.jpg"));
            sendJni(match, slot.playerId);
        }
    }

    /** Writes a small grey JPEG named {@code name} into the folder; returns the name. */
    private static String facePicture(String folder, String name) {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
        return name;
    }

    private static void startLive(SimulatedDevices.Device device, Slot slot, int channel, int stream,
                                  boolean local) {
        stopStream(slot);
        if (!device.hasChannel(channel)) {
            sendJni(reply("live_playing_percent", NO_CHANNEL, device.id, channel), slot.playerId);
            return;
        }
        slot.deviceId = device.id;
        slot.channel = channel;
        slot.stream = device.pickStream(stream);
        slot.local = local;
        slot.open = true;
        sendJni(livePercent(device, slot), slot.playerId);
        firstFrame(slot, device.frame(slot.stream));
    }

    /** Starts a direct (url or private server) stream created with mode 1 or 3. */
    public static synchronized void JniStartDirectVideo(int playerId) {
        Slot slot = slot(playerId);
        if (slot.open) {
            return;
        }
        if (TextUtils.isEmpty(slot.url)) {
            send(MSG_CONN_FAILURE, playerId, playerId);
            return;
        }
        slot.open = true;
        firstFrame(slot, new int[]{1280, 720});
    }

    public static synchronized void JniGetPrivateData(int playerId) {
        log("JniGetPrivateData", "player " + playerId);
    }

    public static void JniCloseVideoPlay(int playerId, String json) {
        close(playerId);
    }

    public static void JniCloseLocalVideoPlayer(int playerId, String json) {
        close(playerId);
    }

    private static synchronized void close(int playerId) {
        Slot slot = SLOTS.get(playerId);
        if (slot != null) {
            stopStream(slot);
        }
    }

    public static int JniVideoStreamExchange(int playerId, String stopJson, String playJson) {
        return exchange(playerId, null, playJson, false);
    }

    public static int JniLocalVideoStreamExchange(int playerId, String stopJson, String playJson) {
        return exchange(playerId, null, playJson, true);
    }

    public static int JniVideoStreamExchange(String deviceId, String stopJson, String playJson) {
        return exchange(-1, deviceId, playJson, false);
    }

    public static int JniLocalVideoStreamExchange(String deviceId, String stopJson, String playJson) {
        return exchange(-1, deviceId, playJson, true);
    }

    /**
     * Stops the stream of the player (or of the device's players on the channels named by the play
     * request) and opens the one the play request asks for. Returns 0, or -1 when no player
     * matches, the device refuses or it lacks the stream (then 1924 is sent).
     */
    private static synchronized int exchange(int playerId, String deviceId, String playJson, boolean local) {
        JSONObject req = parse("stream_exchange", playJson);
        List<Slot> targets = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        if (playerId > 0) {
            targets.add(slot(playerId));
            indexes.add(0);
        } else {
            JSONArray channels = array(req, "channels");
            for (Slot slot : SLOTS.values()) {
                if (slot.open && slot.deviceId != null && slot.deviceId.equals(deviceId)) {
                    int index = indexOf(channels, slot.channel, req.optInt("channel_id", -1));
                    if (index >= 0) {
                        targets.add(slot);
                        indexes.add(index);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return -1;
        }
        Slot firstSlot = targets.get(0);
        String id = firstNonEmpty(deviceId, req.optString("device_id"), firstSlot.deviceId);
        SimulatedDevices.Device device = connect(id, req, local, firstSlot.channel);
        if (device == null) {
            return -1;
        }
        for (int i = 0; i < targets.size(); i++) {
            Slot slot = targets.get(i);
            int stream = streamOf(req, indexes.get(i), slot.stream);
            if (stream >= device.streamCount()) {
                send(MSG_STREAM_FAILED, slot.playerId, null);
                return -1;
            }
            int channel = channelOf(req, indexes.get(i), slot.channel);
            if ("cmd_play_record_stream".equals(req.optString("cmd"))) {
                slot.stream = device.pickStream(stream);
                startRecord(device, slot, channel, req, local);
            } else {
                startLive(device, slot, channel, stream, local);
            }
            send(MSG_STREAM_OK, slot.playerId, new ChangeStreamBean(slot.playerId, slot.stream));
        }
        return 0;
    }

    // ---- recordings on the device ----------------------------------------------------------

    public static void JniGetRecordSearchReq(String deviceId, String json) {
        recordSearch(deviceId, json, false);
    }

    public static void JniGetLocalRecordSearchReq(String deviceId, String json) {
        recordSearch(deviceId, json, true);
    }

    /** Answers "record_search" with "data": [{"start_time","end_time","file_type"}] in epoch ms. */
    private static synchronized void recordSearch(String deviceId, String json, boolean local) {
        JSONObject req = parse("record_search", json);
        int channel = channelOf(req, 0, 0);
        SimulatedDevices.Device device = connect(firstNonEmpty(deviceId, req.optString("device_id")),
                req, local, channel);
        if (device == null) {
            return;
        }
        if (!device.hasChannel(channel)) {
            sendJni(reply("record_search", NO_CHANNEL, device.id, channel), 0);
            return;
        }
        long start = req.optLong("start_time", System.currentTimeMillis());
        JSONArray data = new JSONArray();
        for (long[] seg : device.segments(channel, start, req.optLong("end_time", start))) {
            JSONObject item = new JSONObject();
            put(item, "start_time", seg[0]);
            put(item, "end_time", seg[1]);
            put(item, "file_type", (int) seg[2]);
            data.put(item);
        }
        JSONObject reply = reply("record_search", 0, device.id, channel);
        put(reply, "data", data);
        sendJni(reply, 0);
    }

    public static void JniPlayRecordStream(int playerId, String json) {
        playRecord(playerId, json, false);
    }

    public static void JniLocalPlayRecordStream(int playerId, String json) {
        playRecord(playerId, json, true);
    }

    public static void JniSkipRecordStream(int playerId, String json) {
        skipRecord(playerId, json, false);
    }

    public static void JniSkipLocalRecordStream(int playerId, String json) {
        skipRecord(playerId, json, true);
    }

    private static synchronized void playRecord(int playerId, String json, boolean local) {
        JSONObject req = parse("play_record", json);
        Slot slot = slot(playerId);
        int channel = channelOf(req, 0, slot.channel);
        SimulatedDevices.Device device = connect(firstNonEmpty(req.optString("device_id"), slot.deviceId),
                req, local, channel);
        if (device != null) {
            slot.stream = device.pickStream(req.optInt("stream_id", slot.stream));
            startRecord(device, slot, channel, req, local);
        }
    }

    /** A seek inside the open record stream; without one it opens the stream. */
    private static synchronized void skipRecord(int playerId, String json, boolean local) {
        Slot slot = slot(playerId);
        if (!slot.record) {
            playRecord(playerId, json, local);
            return;
        }
        JSONObject req = parse("skip_record", json);
        slot.pos = req.optLong("start_time", slot.pos);
        slot.end = Math.max(slot.pos, req.optLong("end_time", slot.end));
        slot.paused = false;
        postPlayTime(slot);
        schedule(slot);
    }

    private static void startRecord(SimulatedDevices.Device device, Slot slot, int channel,
                                    JSONObject req, boolean local) {
        stopStream(slot);
        long start = req.optLong("start_time", 0);
        long end = req.optLong("end_time", 0);
        int code = 0;
        if (!device.hasChannel(channel)) {
            code = NO_CHANNEL;
        } else if (!device.hasRecording(channel, start, end)) {
            code = NO_RECORD;
        }
        JSONObject reply = reply("record_playing_percent", code, device.id, channel);
        if (code != 0) {
            sendJni(reply, slot.playerId);
            return;
        }
        if (end <= start) {
            for (long[] seg : device.segments(channel, start, start)) {
                if (seg[1] > start) {
                    end = seg[1];
                    break;
                }
            }
        }
        slot.deviceId = device.id;
        slot.channel = channel;
        slot.local = local;
        slot.open = true;
        slot.record = true;
        slot.pos = start;
        slot.end = Math.max(start, end);
        slot.speed = 1;
        slot.paused = false;
        put(reply, "percent", 100);
        put(reply, "connType", local ? 1 : 4);
        put(reply, "stream_id", slot.stream);
        sendJni(reply, slot.playerId);
        firstFrame(slot, device.frame(slot.stream));
        postPlayTime(slot);
        schedule(slot);
    }

    public static void JniRecordVideoPause(int playerId, String json) {
        pause(playerId, json, true, false);
    }

    public static void JniLocalRecordVideoPause(int playerId, String json) {
        pause(playerId, json, true, true);
    }

    public static void JniRecordVideoResume(int playerId, String json) {
        pause(playerId, json, false, false);
    }

    public static void JniLocalRecordVideoResume(int playerId, String json) {
        pause(playerId, json, false, true);
    }

    private static synchronized void pause(int playerId, String json, boolean paused, boolean local) {
        Slot slot = slot(playerId);
        JSONObject req = parse(paused ? "record_pause" : "record_resume", json);
        if (slot.record && connect(firstNonEmpty(req.optString("device_id"), slot.deviceId), req, local,
                slot.channel) != null) {
            slot.paused = paused;
            if (!paused) {
                speed(slot, 1);
            }
        }
    }

    public static void JniRecordVideoVariableSpeed(int playerId, String json) {
        variableSpeed(playerId, json, false);
    }

    public static void JniLocalRecordVideoVariableSpeed(int playerId, String json) {
        variableSpeed(playerId, json, true);
    }

    /** "frame_rate_times" n > 0 plays n times faster, n < 0 |n| times slower; 1, 2 and 4 are supported. */
    private static synchronized void variableSpeed(int playerId, String json, boolean local) {
        JSONObject req = parse("record_speed", json);
        Slot slot = slot(playerId);
        if (!slot.record) {
            return;
        }
        int times = req.optInt("frame_rate_times", 1);
        int abs = Math.abs(times);
        if (abs != 1 && abs != 2 && abs != 4) {
            sendJni(reply("record_speed_status", NO_SPEED, slot.deviceId, slot.channel), playerId);
            return;
        }
        speed(slot, times);
    }

    private static void speed(Slot slot, int times) {
        slot.speed = times > 0 ? times : 1.0 / -times;
    }

    // ---- audio, talk, PTZ ----------------------------------------------------------------------

    public static void JniOpenAudio(int playerId, String json) {
        playerRequest(playerId, json, false, "live_audio_status", true);
    }

    public static void JniLocalOpenAudio(int playerId, String json) {
        playerRequest(playerId, json, true, "live_audio_status", true);
    }

    public static void JniCloseAudio(int playerId, String json) {
        flags(playerId, false, null);
    }

    public static void JniLocalCloseAudio(int playerId, String json) {
        flags(playerId, false, null);
    }

    public static void JniOpenVoiceTalk(int playerId, String json, int sampleRate) {
        playerRequest(playerId, json, false, "voice_talk_status", false);
    }

    public static void JniOpenLocalVoiceTalk(int playerId, String json, int sampleRate) {
        playerRequest(playerId, json, true, "voice_talk_status", false);
    }

    public static void JniCloseVoiceTalk(int playerId, String json) {
        flags(playerId, null, false);
    }

    public static void JniCloseLocalVoiceTalk(int playerId, String json) {
        flags(playerId, null, false);
    }

    private static synchronized void flags(int playerId, Boolean audio, Boolean talk) {
        Slot slot = slot(playerId);
        if (audio != null) {
            slot.audio = audio;
        }
        if (talk != null) {
            slot.talk = talk;
        }
    }

    /** Audio or talk on an open stream: answered with {@code type} and code 0. */
    private static synchronized void playerRequest(int playerId, String json, boolean local, String type,
                                                   boolean audio) {
        JSONObject req = parse(type, json);
        Slot slot = slot(playerId);
        int channel = channelOf(req, 0, slot.channel);
        SimulatedDevices.Device device = connect(firstNonEmpty(req.optString("device_id"), slot.deviceId),
                req, local, channel);
        if (device == null) {
            return;
        }
        int code = device.hasChannel(channel) ? 0 : NO_CHANNEL;
        if (code == 0) {
            if (audio) {
                slot.audio = true;
            } else {
                slot.talk = true;
            }
        }
        sendJni(reply(type, code, device.id, channel), playerId);
    }

    /** Talk with the whole recorder (channel 255): answered with "nvr_voice_talk_status". */
    public static synchronized void JniCreateAudioCallPlayer(String deviceId, String json, int local, int sampleRate) {
        JSONObject req = parse("audio_call", json);
        int channel = req.optInt("channel_id", 255);
        SimulatedDevices.Device device = connect(firstNonEmpty(deviceId, req.optString("device_id")), req,
                local != 0, channel);
        if (device != null) {
            sendJni(reply("nvr_voice_talk_status", 0, device.id, channel), 0);
        }
    }

    public static synchronized void JniCloseAudioCallPlayer(String json, int local) {
        log("JniCloseAudioCallPlayer", json);
    }

    public static void JniPTZCmdControl(String deviceId, String json) {
        ptz(deviceId, json, false);
    }

    public static void JniPTZLocalCmdControl(String deviceId, String json) {
        ptz(deviceId, json, true);
    }

    private static synchronized void ptz(String deviceId, String json, boolean local) {
        JSONObject req = parse("ptz", json);
        int channel = channelOf(req, 0, 0);
        SimulatedDevices.Device device = connect(firstNonEmpty(deviceId, req.optString("device_id")), req,
                local, channel);
        if (device != null) {
            JSONObject reply = reply("ptz_status", device.hasChannel(channel) ? 0 : NO_CHANNEL, device.id, channel);
            put(reply, "ptz_cmd", req.optInt("ptz_cmd"));
            sendJni(reply, 0);
        }
    }

    // ---- parameters ----------------------------------------------------------------------------

    public static void JniSendJsonReqToPlatformV2(String deviceId, String json) {
        deviceRequest(deviceId, json, false);
    }

    public static void JniSendLocalJsonReqToPlatformV2(String deviceId, String json) {
        deviceRequest(deviceId, json, true);
    }

    public static synchronized void JniUploadFaceLibReq(String deviceId, String json) {
        JSONObject req = parse("upload_face_lib", json);
        int channel = channelOf(req, 0, 0);
        SimulatedDevices.Device device = connect(firstNonEmpty(deviceId, req.optString("device_id")), req,
                false, channel);
        if (device != null) {
            sendJni(reply("cmd_upload_face_lib", 0, device.id, channel), 0);
        }
    }

    /**
     * cmd_get_param answers "get_param" with the channel's parameters; cmd_set_param stores the
     * request's other keys for the device and channel and answers "set_param" with the result.
     * Any other command is acknowledged with its own name as type.
     */
    private static synchronized void deviceRequest(String deviceId, String json, boolean local) {
        JSONObject req = parse("device_request", json);
        int channel = channelOf(req, 0, 0);
        SimulatedDevices.Device device = connect(firstNonEmpty(deviceId, req.optString("device_id")), req,
                local, channel);
        if (device == null) {
            return;
        }
        String cmd = req.optString("cmd");
        boolean get = "cmd_get_param".equals(cmd);
        boolean set = "cmd_set_param".equals(cmd);
        String type = get ? "get_param" : set ? "set_param" : cmd;
        if (!device.hasChannel(channel)) {
            sendJni(reply(type, NO_CHANNEL, device.id, channel), 0);
            return;
        }
        JSONObject reply = reply(type, 0, device.id, channel);
        try {
            if (set) {
                device.storeParams(channel, req);
            }
            if (get || set) {
                JSONObject params = device.params(channel);
                JSONArray keys = params.names();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    reply.put(keys.getString(i), params.get(keys.getString(i)));
                }
                putStreamFlags(device, reply);
            }
            for (int i = 0; set && req.names() != null && i < req.names().length(); i++) {
                String key = req.names().getString(i);
                if (SimulatedDevices.ONE_SHOT_KEYS.contains(key)) {
                    reply.put(key, req.get(key));
                }
            }
        } catch (JSONException e) {
            put(reply, "code", -1);
        }
        sendJni(reply, 0);
    }

    // ---- recording on the phone ----------------------------------------------------------------

    /** Starts writing the player's stream to {@code path} (a small H.264 elementary stream). */
    public static synchronized void JniVideoPlayerStartRecord(int playerId, String path) {
        Slot slot = slot(playerId);
        File file = new File(path);
        String text = "simulated recording device=" + slot.deviceId + " channel=" + slot.channel
                + " stream=" + slot.stream + " start=" + System.currentTimeMillis();
        if (writeNal(file, text, false)) {
            slot.recording = file;
            slot.recordingSince = System.currentTimeMillis();
        }
    }

    public static synchronized void JniVideoPlayerStopRecord(int playerId) {
        finishRecording(slot(playerId));
    }

    /** Wraps the .h264 file into an .mp4 (ftyp + mdat boxes). Returns 0, or -1 without input. */
    public static int JniToMp4File(String h264Path, String mp4Path, int playerId) {
        File in = new File(h264Path);
        if (!in.isFile() || in.length() == 0) {
            return -1;
        }
        File out = new File(mp4Path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            byte[] data = Files.readAllBytes(in.toPath());
            stream.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'a', 'v', 'c', '1'});
            int size = data.length + 8;
            stream.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8),
                    (byte) size, 'm', 'd', 'a', 't'});
            stream.write(data);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static void JniDownRecordFile(int playerId, String json, String path) {
        download(playerId, json, path, false);
    }

    public static void JniLocalDownRecordFile(int playerId, String json, String path) {
        download(playerId, json, path, true);
    }

    public static synchronized void JniStopDownRecordFile(int playerId, String json) {
        log("JniStopDownRecordFile", "player " + playerId);
    }

    public static synchronized void JniLocalStopDownRecordFile(int playerId, String json) {
        log("JniLocalStopDownRecordFile", "player " + playerId);
    }

    /** Writes the asked time range to {@code path}, then reports 100 percent and "file_end". */
    private static synchronized void download(int playerId, String json, String path, boolean local) {
        JSONObject req = parse("download_record", json);
        Slot slot = slot(playerId);
        int channel = channelOf(req, 0, slot.channel);
        SimulatedDevices.Device device = connect(firstNonEmpty(req.optString("device_id"), slot.deviceId),
                req, local, channel);
        if (device == null) {
            return;
        }
        long start = req.optLong("start_time");
        long end = req.optLong("end_time");
        if (!device.hasChannel(channel) || !device.hasRecording(channel, start, end)) {
            sendJni(reply("record_playing_percent", device.hasChannel(channel) ? NO_RECORD : NO_CHANNEL,
                    device.id, channel), playerId);
            return;
        }
        String text = "simulated download device=" + device.id + " channel=" + channel + " start=" + start
                + " end=" + end;
        if (!writeNal(new File(path), text, false)) {
            sendJni(reply("record_playing_percent", -1, device.id, channel), playerId);
            return;
        }
        JSONObject percent = reply("record_playing_percent", 0, device.id, channel);
        put(percent, "percent", 100);
        sendJni(percent, playerId);
        sendJni(reply("file_end", 0, device.id, channel), playerId);
    }

    // ---- internals -------------------------------------------------------------------------------

    /** One native player, addressed by the caller's player id. */
    private static final class Slot {
        final int playerId;
        GLSurfaceView view;
        int mode;
        String url;
        String deviceId;
        int channel;
        int stream;
        boolean vr;
        boolean local;
        boolean open;
        boolean record;
        long pos;
        long end;
        double speed = 1;
        boolean paused;
        Runnable ticker;
        Runnable faces;
        boolean audio;
        boolean talk;
        File recording;
        long recordingSince;

        Slot(int playerId) {
            this.playerId = playerId;
        }
    }

    private static SimulatedDevices devices() {
        if (sim == null) {
            sim = SimulatedDevices.load();
        }
        return sim;
    }

    private static Slot slot(int playerId) {
        Slot slot = SLOTS.get(playerId);
        if (slot == null) {
            slot = new Slot(playerId);
            SLOTS.put(playerId, slot);
        }
        return slot;
    }

    /**
     * Reaches the device over the LAN or through the platform and checks the credentials the
     * request carries. A new session is announced with "session_status" code 0; an unknown or
     * unreachable device gets code 1010 and wrong credentials code 402 (the session closes).
     * Returns null on failure.
     */
    private static SimulatedDevices.Device connect(String deviceId, JSONObject req, boolean local, int channel) {
        SimulatedDevices sim = devices();
        SimulatedDevices.Device device = sim.find(deviceId, local ? req : null);
        int code = 0;
        if (device == null || (local ? !sim.lanDevices().contains(device) || !device.addressedBy(req) : !sim.platformOnline)) {
            code = CONNECT_ERROR;
        } else if (!device.accepts(req)) {
            code = WRONG_ACCOUNT;
            sim.closeSession(device, local);
        }
        String replyId = device != null ? device.id : deviceId;
        if (code != 0) {
            sendJni(reply("session_status", code, replyId, channel), 0);
            return null;
        }
        if (sim.openSession(device, local)) {
            sendJni(reply("session_status", 0, device.id, channel), 0);
        }
        return device;
    }

    private static void stopStream(Slot slot) {
        slot.open = false;
        slot.record = false;
        slot.paused = false;
        slot.audio = false;
        slot.talk = false;
        if (slot.ticker != null) {
            timer().removeCallbacks(slot.ticker);
            slot.ticker = null;
        }
        if (slot.faces != null) {
            timer().removeCallbacks(slot.faces);
            slot.faces = null;
        }
        finishRecording(slot);
    }

    private static void finishRecording(Slot slot) {
        if (slot.recording != null) {
            writeNal(slot.recording, "stop duration_ms=" + (System.currentTimeMillis() - slot.recordingSince), true);
            slot.recording = null;
        }
    }

    /** Appends (or writes) one SEI NAL unit carrying {@code text}. */
    private static boolean writeNal(File file, String text, boolean append) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(new byte[]{0, 0, 0, 1, 0x06});
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.write(0x80);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return false;
        }
    }

    private static void firstFrame(Slot slot, int[] size) {
        if (slot.view == null) {
            return;
        }
        width = size[0];
        height = size[1];
        if (slot.vr) {
            send(MSG_FRAME_SIZE, slot.playerId, new FrameSize(slot.playerId, size[0], size[1]));
        } else {
            send(MSG_DECODE_OK, slot.playerId, slot.playerId);
        }
    }

    private static void postPlayTime(Slot slot) {
        PostCurrTime time = new PostCurrTime();
        time.setPlayerId(slot.playerId);
        time.setCurrentTime(String.valueOf(slot.pos));
        send(MSG_PLAY_TIME, slot.playerId, time);
    }

    /** Advances the record stream every second on the main looper until it reaches its end. */
    private static void schedule(final Slot slot) {
        if (slot.ticker != null) {
            timer().removeCallbacks(slot.ticker);
        }
        slot.ticker = new Runnable() {
            @Override
            public void run() {
                tick(slot, this);
            }
        };
        timer().postDelayed(slot.ticker, TICK_MS);
    }

    private static synchronized void tick(Slot slot, Runnable ticker) {
        if (slot.ticker != ticker || !slot.record) {
            return;
        }
        if (!slot.paused) {
            slot.pos = Math.min(slot.end, slot.pos + (long) (TICK_MS * slot.speed));
            postPlayTime(slot);
            if (slot.pos >= slot.end) {
                slot.ticker = null;
                sendJni(reply("file_end", 0, slot.deviceId, slot.channel), slot.playerId);
                return;
            }
        }
        timer().postDelayed(ticker, TICK_MS);
    }

    private static Handler timer() {
        if (timer == null) {
            timer = new Handler(Looper.getMainLooper());
        }
        return timer;
    }

    private static JSONObject livePercent(SimulatedDevices.Device device, Slot slot) {
        JSONObject reply = reply("live_playing_percent", 0, device.id, slot.channel);
        put(reply, "percent", 100);
        put(reply, "dev_liveplay_code", 0);
        put(reply, "connType", slot.local ? 1 : 4);
        put(reply, "stream_id", slot.stream);
        putStreamFlags(device, reply);
        return reply;
    }

    private static void putStreamFlags(SimulatedDevices.Device device, JSONObject reply) {
        try {
            device.putStreamFlags(reply);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(String type, int code, String deviceId, int channel) {
        JSONObject reply = new JSONObject();
        put(reply, "type", type);
        put(reply, "code", code);
        put(reply, "device_id", deviceId == null ? "" : deviceId);
        put(reply, "channel_id", channel);
        return reply;
    }

    private static void sendLogin(int code, int percent) {
        JSONObject reply = new JSONObject();
        put(reply, "type", "login");
        put(reply, "code", code);
        put(reply, "percent", percent);
        sendJni(reply, 0);
    }

    private static void sendJni(JSONObject reply, int playerId) {
        log("answer", reply.toString());
        JniResponseBean bean = new JniResponseBean();
        bean.getPaserResponse(reply.toString());
        bean.setPlayerId(playerId);
        send(MSG_JNI, playerId, bean);
    }

    private static void send(int what, int arg1, Object obj) {
        Handler handler = sHandler;
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain(handler, what);
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** Requests are JSON object strings; an empty or unreadable one counts as {}. */
    private static JSONObject parse(String call, String json) {
        log(call, json);
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, call + ": request is not a JSON object: " + json);
            return new JSONObject();
        }
    }

    private static JSONArray array(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException ignored) {
                return null;
            }
        }
        return null;
    }

    /** Channel {@code index} of "channels", else "channel_id", else "channel", else the fallback. */
    private static int channelOf(JSONObject json, int index, int fallback) {
        JSONArray channels = array(json, "channels");
        if (channels != null && channels.length() > 0) {
            return channels.optInt(Math.min(index, channels.length() - 1), fallback);
        }
        if (json.has("channel_id")) {
            return json.optInt("channel_id", fallback);
        }
        return json.has("channel") ? json.optInt("channel", fallback) : fallback;
    }

    /** Stream {@code index} of "stream_type", else "stream_id", else the fallback. */
    private static int streamOf(JSONObject json, int index, int fallback) {
        JSONArray streams = array(json, "stream_type");
        if (streams != null && streams.length() > 0) {
            return streams.optInt(Math.min(index, streams.length() - 1), fallback);
        }
        return json.optInt("stream_id", fallback);
    }

    private static int indexOf(JSONArray channels, int channel, int channelId) {
        if (channels == null) {
            return channelId < 0 || channelId == channel ? 0 : -1;
        }
        for (int i = 0; i < channels.length(); i++) {
            if (channels.optInt(i, -1) == channel) {
                return i;
            }
        }
        return -1;
    }

    private static int[] playerIds(String players) {
        List<Integer> ids = new ArrayList<>();
        if (players != null) {
            for (String part : players.split("[;,]")) {
                try {
                    ids.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // not a player id
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private static void log(String call, String text) {
        if (debugLog) {
            Log.d(TAG, call + ": " + text);
        }
    }
}
