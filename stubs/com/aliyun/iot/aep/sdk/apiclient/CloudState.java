/* Part of the stand-in for the Aliyun IoT SDK's API client (not served by any registry): the memory
 * of the stand-in cloud. Accounts, homes, rooms, devices, the account-device bindings, shares,
 * share QR keys and message-center records live here; CloudApi reads and changes them. All access
 * holds LOCK. Public hooks let other stand-ins act as the device side: addDeviceEvent (a device
 * raised an alarm), unbindDevice (the maker's server let a device go), bindDevice (the maker's
 * server bound one) and reset (an empty cloud, e.g. between tests); devicesOf tells the maker's
 * cloud an account's devices. The simulated devices of devices.json beside this file are on the
 * platform from the start (simulatedDevices reads them). */
package com.aliyun.iot.aep.sdk.apiclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CloudState {

    static final Object LOCK = new Object();

    /** Share batch states, as the app's share notice list reads them. */
    static final int SHARE_PENDING = -1;
    static final int SHARE_AGREED = 0;
    static final int SHARE_REFUSED = 1;
    static final int SHARE_UNBOUND = 6;

    static final class Account {
        final String identityId;
        String loginName;
        String nickName;
        String email;
        String phone;
        String avatarUrl;
        String mobileLocationCode;

        Account(String identityId) {
            this.identityId = identityId;
            this.loginName = identityId;
        }
    }

    static final class Home {
        final String homeId = newId();
        final String ownerId;
        final long createMillis = System.currentTimeMillis();
        String name;
        boolean current;

        Home(String ownerId, String name) {
            this.ownerId = ownerId;
            this.name = name;
        }
    }

    static final class Room {
        final String roomId = newId();
        final String homeId;
        final long createMillis = System.currentTimeMillis();
        String name;
        String backgroundImage;

        Room(String homeId, String name) {
            this.homeId = homeId;
            this.name = name;
        }
    }

    static final class Device {
        final String iotId;
        final String productKey;
        final String deviceName;
        String nodeType;
        String productName;
        int status;
        final Map<String, Object> properties = new LinkedHashMap<>();
        final Map<String, Long> propertyTimes = new HashMap<>();

        Device(String productKey, String deviceName) {
            this(newId(), productKey, deviceName);
        }

        Device(String iotId, String productKey, String deviceName) {
            this.iotId = iotId;
            this.productKey = productKey;
            this.deviceName = deviceName;
        }
    }

    /** One account's hold on one device: owned 1 for the owner, 0 for accounts it was shared with. */
    static final class Binding {
        final String identityId;
        final String iotId;
        final int owned;
        final long bindTime = System.currentTimeMillis();
        long gmtModified = bindTime;
        String nickName;
        String homeId;
        String roomId;

        Binding(String identityId, String iotId, int owned) {
            this.identityId = identityId;
            this.iotId = iotId;
            this.owned = owned;
        }
    }

    static final class ShareBatch {
        final String batchId = newId();
        final String initiatorId;
        final String receiverId;
        final List<String> iotIds;
        final long gmtCreate = System.currentTimeMillis();
        long gmtModified = gmtCreate;
        int status;
        final Set<String> hiddenFor = new HashSet<>();

        ShareBatch(String initiatorId, String receiverId, List<String> iotIds, int status) {
            this.initiatorId = initiatorId;
            this.receiverId = receiverId;
            this.iotIds = new ArrayList<>(iotIds);
            this.status = status;
        }
    }

    /** What a share QR key stands for. */
    static final class QrShare {
        final String initiatorId;
        final List<String> iotIds;

        QrShare(String initiatorId, List<String> iotIds) {
            this.initiatorId = initiatorId;
            this.iotIds = new ArrayList<>(iotIds);
        }
    }

    /** A message-center record; each recipient has its own copy. */
    static final class Message {
        final long id = nextMessageId();
        final String identityId;
        final String type;
        final String iotId;
        final long gmtCreate = System.currentTimeMillis();
        long gmtModified = gmtCreate;
        String title;
        String body;
        String eventId;
        String picUrl;
        String thumbUrl;
        int isRead;

        Message(String identityId, String type, String iotId) {
            this.identityId = identityId;
            this.type = type;
            this.iotId = iotId;
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Home> homes = new LinkedHashMap<>();
    static final Map<String, Room> rooms = new LinkedHashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final List<Binding> bindings = new ArrayList<>();
    static final Map<String, ShareBatch> shares = new LinkedHashMap<>();
    static final Map<String, QrShare> qrShares = new HashMap<>();
    static final List<Message> messages = new ArrayList<>();
    private static long lastMessageId;

    static {
        addSimulatedDevices();
    }

    private CloudState() {
    }

    /**
     * The simulated cameras and recorders of devices.json beside this file are on the platform
     * from the start, bound to no account; a recorder's channels are devices of their own.
     */
    private static void addSimulatedDevices() {
        for (org.json.JSONObject item : simulatedDevices()) {
            Device device = new Device(item.optString("iotId"), item.optString("productKey"), item.optString("serial"));
            device.nodeType = item.optString("nodeType", "DEVICE");
            device.productName = item.optString("productName");
            devices.put(device.iotId, device);
            org.json.JSONArray channels = item.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                org.json.JSONObject entry = channels.optJSONObject(i);
                Device channel = new Device(entry.optString("iotId"), device.productKey, entry.optString("deviceName"));
                channel.nodeType = "DEVICE";
                channel.productName = device.productName;
                devices.put(channel.iotId, channel);
            }
        }
    }

    /** The entries of devices.json beside this file (the stand-in's settings for the simulated devices). */
    public static List<org.json.JSONObject> simulatedDevices() {
        List<org.json.JSONObject> list = new ArrayList<>();
        try (java.io.InputStream in = CloudState.class.getResourceAsStream("devices.json")) {
            org.json.JSONArray items = in == null ? null
                    : new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).optJSONArray("devices");
            for (int i = 0; items != null && i < items.length(); i++) {
                list.add(items.getJSONObject(i));
            }
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException("devices.json of the IoT stand-in is unreadable", e);
        }
        return list;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Message ids grow with time (milliseconds), so a newer message always has a larger id. */
    private static long nextMessageId() {
        lastMessageId = Math.max(lastMessageId + 1, System.currentTimeMillis());
        return lastMessageId;
    }

    static Account account(String identityId) {
        Account account = accounts.get(identityId);
        if (account == null) {
            account = new Account(identityId);
            accounts.put(identityId, account);
        }
        return account;
    }

    /** The name shown for an account: its nickname, else its login name. */
    static String alias(String identityId) {
        Account account = accounts.get(identityId);
        if (account == null) {
            return identityId;
        }
        return account.nickName != null && !account.nickName.isEmpty() ? account.nickName : account.loginName;
    }

    static Device device(String productKey, String deviceName) {
        for (Device device : devices.values()) {
            if (device.productKey.equals(productKey) && device.deviceName.equals(deviceName)) {
                return device;
            }
        }
        return null;
    }

    static Binding binding(String identityId, String iotId) {
        for (Binding binding : bindings) {
            if (binding.identityId.equals(identityId) && binding.iotId.equals(iotId)) {
                return binding;
            }
        }
        return null;
    }

    static Binding ownerBinding(String iotId) {
        for (Binding binding : bindings) {
            if (binding.iotId.equals(iotId) && binding.owned == 1) {
                return binding;
            }
        }
        return null;
    }

    static List<Binding> bindingsOf(String identityId) {
        List<Binding> list = new ArrayList<>();
        for (Binding binding : bindings) {
            if (binding.identityId.equals(identityId)) {
                list.add(binding);
            }
        }
        return list;
    }

    static List<Binding> bindingsOfDevice(String iotId) {
        List<Binding> list = new ArrayList<>();
        for (Binding binding : bindings) {
            if (binding.iotId.equals(iotId)) {
                list.add(binding);
            }
        }
        return list;
    }

    /**
     * Hook for the maker's cloud (stubs/cloudserver), which learns an IoT account's devices from
     * this cloud: each device that identityId holds, as {iotId, its name for that account}.
     */
    public static List<String[]> devicesOf(String identityId) {
        synchronized (LOCK) {
            List<String[]> list = new ArrayList<>();
            for (Binding binding : bindingsOf(identityId)) {
                Device device = devices.get(binding.iotId);
                String name = binding.nickName != null && !binding.nickName.isEmpty() ? binding.nickName
                        : device == null ? binding.iotId : device.deviceName;
                list.add(new String[]{binding.iotId, name});
            }
            return list;
        }
    }

    static List<Home> homesOf(String identityId) {
        List<Home> list = new ArrayList<>();
        for (Home home : homes.values()) {
            if (home.ownerId.equals(identityId)) {
                list.add(home);
            }
        }
        return list;
    }

    static Home currentHome(String identityId) {
        for (Home home : homesOf(identityId)) {
            if (home.current) {
                return home;
            }
        }
        return null;
    }

    /** Removes every binding of a device (its owner let it go) and ends the shares of it. */
    static void releaseDevice(String iotId) {
        Iterator<Binding> it = bindings.iterator();
        while (it.hasNext()) {
            if (it.next().iotId.equals(iotId)) {
                it.remove();
            }
        }
        for (ShareBatch batch : shares.values()) {
            if (batch.iotIds.contains(iotId) && (batch.status == SHARE_PENDING || batch.status == SHARE_AGREED)) {
                batch.status = SHARE_UNBOUND;
                batch.gmtModified = System.currentTimeMillis();
            }
        }
        Iterator<QrShare> qr = qrShares.values().iterator();
        while (qr.hasNext()) {
            QrShare entry = qr.next();
            entry.iotIds.remove(iotId);
            if (entry.iotIds.isEmpty()) {
                qr.remove();
            }
        }
    }

    /** Deletes an account and everything it holds: its devices are released, its homes dropped. */
    static void removeAccount(String identityId) {
        for (Binding binding : bindingsOf(identityId)) {
            if (binding.owned == 1) {
                releaseDevice(binding.iotId);
            } else {
                bindings.remove(binding);
            }
        }
        for (Home home : homesOf(identityId)) {
            homes.remove(home.homeId);
            rooms.values().removeIf(room -> room.homeId.equals(home.homeId));
        }
        shares.values().removeIf(batch -> batch.initiatorId.equals(identityId) || batch.receiverId.equals(identityId));
        qrShares.values().removeIf(entry -> entry.initiatorId.equals(identityId));
        messages.removeIf(message -> message.identityId.equals(identityId));
        accounts.remove(identityId);
    }

    /**
     * Hook for the device side: the device iotId raised an event (an alarm). Every account bound to
     * it gets a "MESSAGE" record; picUrl and thumbUrl (may be null) are the event's picture.
     * Returns the number of accounts that got it (0 for an unknown or unbound device).
     */
    public static int addDeviceEvent(String iotId, String eventId, String title, String body,
                                     String picUrl, String thumbUrl) {
        synchronized (LOCK) {
            int count = 0;
            for (Binding binding : bindingsOfDevice(iotId)) {
                Message message = new Message(binding.identityId, "MESSAGE", iotId);
                message.eventId = eventId;
                message.title = title;
                message.body = body;
                message.picUrl = picUrl;
                message.thumbUrl = thumbUrl;
                messages.add(message);
                count++;
            }
            return count;
        }
    }

    /**
     * Hook for the maker's server (the cloud replacement), which unbinds its users' devices on the
     * platform: the device iotId is let go by every account.
     */
    public static void unbindDevice(String iotId) {
        synchronized (LOCK) {
            releaseDevice(iotId);
        }
    }

    /**
     * Hook for the maker's server, which binds devices for its users on the platform: the device
     * of productKey and deviceName is bound to identityId into its home homeId, as the app's bind
     * does; returns its iotId. A refusal (another account's device, not its home) is thrown as
     * IllegalStateException with the platform's message.
     */
    public static String bindDevice(String identityId, String productKey, String deviceName, String homeId) {
        synchronized (LOCK) {
            account(identityId);
            return CloudApi.bindFor(identityId, productKey, deviceName, homeId);
        }
    }

    /** Hook: forgets everything (an empty cloud). */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            homes.clear();
            rooms.clear();
            devices.clear();
            bindings.clear();
            shares.clear();
            qrShares.clear();
            messages.clear();
            addSimulatedDevices();
        }
    }
}
