/* Stand-in for the cameras and recorders that the maker's native SDK talks to (not served by any
 * registry): the small set of simulated devices listed in devices.json beside this file, with
 * their sessions, their parameters (a set_param is read back by the next get_param) and their
 * recorded segments, and the Wi-Fi around the phone: the phone is on its own network, where the
 * devices marked "lan" are, or on the access point of one device, where only that device is.
 * Only NativeMediaPlayer uses it. */
package com.xc.p2pVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SimulatedDevices {

    /** Request keys that address a device and are not stored as parameters by a set_param. */
    private static final Set<String> ROUTING_KEYS = new HashSet<>();

    static {
        Collections.addAll(ROUTING_KEYS, "cmd", "cmd_type", "type", "code", "device_id",
                "dev_username", "dev_passwd", "channel_id", "channel", "dev_local_ip",
                "dev_local_port", "playMode");
    }

    /** Actions rather than settings: a set_param answers them once, and they are not stored. */
    static final Set<String> ONE_SHOT_KEYS = new HashSet<>();

    static {
        Collections.addAll(ONE_SHOT_KEYS, "restart", "factory_reset", "tfCardFormat", "device_update",
                "IPC_Reboot", "IPC_FactoryReset", "IPC_UpdateStart", "IPC_UpdateCancel",
                "add_face_attr_library", "delete_face_attr_library");
    }

    final Map<String, Device> devices = new LinkedHashMap<>();
    /** Open sessions, "L:" + device id for LAN sessions and "R:" + device id for platform ones. */
    private final Set<String> sessions = new HashSet<>();
    boolean platformOnline;
    String wifiSsid = "";
    String wifiPassword = "";
    /** The device whose access point the phone joined; null while it is on its own network. */
    Device joinedAccessPoint;

    static SimulatedDevices load() {
        SimulatedDevices sim = new SimulatedDevices();
        try (InputStream in = NativeMediaPlayer.class.getResourceAsStream("devices.json")) {
            if (in == null) {
                return sim;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            JSONArray list = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8))
                    .getJSONArray("devices");
            for (int i = 0; i < list.length(); i++) {
                Device device = new Device(list.getJSONObject(i));
                sim.devices.put(device.id, device);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("devices.json of the native SDK stand-in is unreadable", e);
        }
        return sim;
    }

    /** Finds a device by id, or for LAN requests by the "ip:port" key or the request's address. */
    Device find(String idOrAddress, JSONObject request) {
        if (idOrAddress != null && devices.containsKey(idOrAddress)) {
            return devices.get(idOrAddress);
        }
        String ip = request == null ? "" : request.optString("dev_local_ip");
        int port = request == null ? 0 : request.optInt("dev_local_port");
        for (Device device : devices.values()) {
            if (device.address().equals(idOrAddress)
                    || (!ip.isEmpty() && device.ip.equals(ip) && device.port == port)) {
                return device;
            }
        }
        return null;
    }

    /** Opens the session; true when it was not open before. */
    boolean openSession(Device device, boolean local) {
        return sessions.add((local ? "L:" : "R:") + device.id);
    }

    void closeSession(Device device, boolean local) {
        sessions.remove((local ? "L:" : "R:") + device.id);
    }

    void closeSessions(boolean local) {
        Iterator<String> it = sessions.iterator();
        while (it.hasNext()) {
            if (it.next().startsWith(local ? "L:" : "R:")) {
                it.remove();
            }
        }
    }

    /** The device whose access point has this name, or null. */
    Device accessPoint(String ssid) {
        for (Device device : devices.values()) {
            if (!device.apSsid.isEmpty() && device.apSsid.equals(ssid)) {
                return device;
            }
        }
        return null;
    }

    List<Device> lanDevices() {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (joinedAccessPoint == null ? device.lan : device == joinedAccessPoint) {
                list.add(device);
            }
        }
        return list;
    }

    static final class Device {
        final String id;
        final String name;
        final String ip;
        final int port;
        final String user;
        final String password;
        boolean lan;
        /** The access point the device offers ("" for none) and its password ("" when open). */
        final String apSsid;
        final String apPassword;
        final int[][] frameSizes;
        final JSONObject baseParams;
        final List<List<int[]>> channels = new ArrayList<>();
        /** Parameters written by set_param, per channel. */
        private final Map<Integer, JSONObject> setParams = new HashMap<>();

        Device(JSONObject json) throws JSONException {
            id = json.getString("device_id");
            name = json.optString("name", id);
            ip = json.optString("ip");
            port = json.optInt("port");
            user = json.optString("user");
            password = json.optString("password");
            lan = json.optBoolean("lan");
            JSONObject ap = json.optJSONObject("access_point");
            apSsid = ap == null ? "" : ap.optString("ssid");
            apPassword = ap == null ? "" : ap.optString("password");
            JSONArray sizes = json.optJSONArray("frame_sizes");
            int count = sizes == null || sizes.length() == 0 ? 1 : sizes.length();
            frameSizes = new int[count][];
            for (int i = 0; i < count; i++) {
                JSONArray size = sizes == null ? null : sizes.optJSONArray(i);
                frameSizes[i] = size == null ? new int[]{1280, 720} : new int[]{size.getInt(0), size.getInt(1)};
            }
            JSONObject params = json.optJSONObject("params");
            baseParams = params == null ? new JSONObject() : params;
            JSONArray chs = json.getJSONArray("channels");
            for (int c = 0; c < chs.length(); c++) {
                List<int[]> segments = new ArrayList<>();
                JSONArray list = chs.getJSONObject(c).optJSONArray("segments");
                for (int s = 0; list != null && s < list.length(); s++) {
                    JSONObject seg = list.getJSONObject(s);
                    segments.add(new int[]{secondOfDay(seg.getString("start")),
                            secondOfDay(seg.getString("end")), seg.optInt("file_type", 1)});
                }
                channels.add(segments);
            }
        }

        String address() {
            return ip + ":" + port;
        }

        boolean hasChannel(int channel) {
            return channel >= 0 && channel < channels.size();
        }

        /** Credentials are checked only when the request carries them. */
        boolean accepts(JSONObject request) {
            if (!request.has("dev_username") && !request.has("dev_passwd")) {
                return true;
            }
            return user.equals(request.optString("dev_username"))
                    && password.equals(request.optString("dev_passwd"));
        }

        /** A LAN request must name this device's address when it names one at all. */
        boolean addressedBy(JSONObject request) {
            String reqIp = request.optString("dev_local_ip");
            return reqIp.isEmpty() || (reqIp.equals(ip) && request.optInt("dev_local_port", port) == port);
        }

        int streamCount() {
            return frameSizes.length;
        }

        /** -1 (or any stream the device lacks) means "let the device choose": the sub stream. */
        int pickStream(int stream) {
            if (stream >= 0 && stream < streamCount()) {
                return stream;
            }
            return streamCount() > 1 ? 1 : 0;
        }

        int[] frame(int stream) {
            return frameSizes[pickStream(stream)];
        }

        void putStreamFlags(JSONObject reply) throws JSONException {
            reply.put("HD", 1);
            reply.put("BD", streamCount() > 1 ? 1 : 0);
            reply.put("fluent", streamCount() > 2 ? 1 : 0);
            reply.put("high_ppd_ch", 0);
        }

        /** Base parameters of devices.json overlaid with what set_param stored for the channel. */
        JSONObject params(int channel) throws JSONException {
            JSONObject merged = new JSONObject(baseParams.toString());
            merged.put("channel_num", channels.size());
            merged.put("device_name", name);
            JSONObject stored = setParams.get(channel);
            if (stored != null) {
                Iterator<String> keys = stored.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    merged.put(key, stored.get(key));
                }
            }
            return merged;
        }

        void storeParams(int channel, JSONObject request) throws JSONException {
            JSONArray library = params(channel).optJSONArray("face_attr_library");
            JSONObject stored = setParams.get(channel);
            if (stored == null) {
                stored = new JSONObject();
                setParams.put(channel, stored);
            }
            Iterator<String> keys = request.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!ROUTING_KEYS.contains(key) && !ONE_SHOT_KEYS.contains(key)) {
                    stored.put(key, request.get(key));
                }
            }
            String added = request.optString("add_face_attr_library");
            String deleted = request.optString("delete_face_attr_library");
            if (library != null && (!added.isEmpty() || !deleted.isEmpty())) {
                JSONArray changed = new JSONArray();
                for (int i = 0; i < library.length(); i++) {
                    if (!library.optString(i).equals(deleted) && !library.optString(i).equals(added)) {
                        changed.put(library.optString(i));
                    }
                }
                if (!added.isEmpty()) {
                    changed.put(added);
                }
                stored.put("face_attr_library", changed);
            }
        }

        /**
         * The channel's segments on every local day from the day of {@code from} to the day of
         * {@code to} (at most 31 days), as [start ms, end ms, file type]. Segments that have not
         * started yet are left out and a running one ends now.
         */
        List<long[]> segments(int channel, long from, long to) {
            List<long[]> found = new ArrayList<>();
            if (!hasChannel(channel)) {
                return found;
            }
            long now = System.currentTimeMillis();
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(from);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            for (int n = 0; n < 31 && (n == 0 || day.getTimeInMillis() <= to); n++) {
                for (int[] seg : channels.get(channel)) {
                    long start = atSecond(day, seg[0]);
                    long end = Math.min(atSecond(day, seg[1]), now);
                    if (start < now && end > start) {
                        found.add(new long[]{start, end, seg[2]});
                    }
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return found;
        }

        boolean hasRecording(int channel, long start, long end) {
            for (long[] seg : segments(channel, start, Math.max(start, end))) {
                if (seg[1] > start && seg[0] <= Math.max(start, end)) {
                    return true;
                }
            }
            return false;
        }

        private static long atSecond(Calendar day, int second) {
            Calendar c = (Calendar) day.clone();
            c.set(Calendar.HOUR_OF_DAY, second / 3600);
            c.set(Calendar.MINUTE, second / 60 % 60);
            c.set(Calendar.SECOND, second % 60);
            return c.getTimeInMillis();
        }

        private static int secondOfDay(String time) {
            String[] parts = time.split(":");
            int seconds = 0;
            for (int i = 0; i < 3; i++) {
                seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
            }
            return seconds;
        }
    }
}
