/*
 * Describes a change to device lists held in memory and applies it. The static factories build an
 * event holding ids to update or remove, plus two flags. changeEqupInfo walks a given list and
 * updates, removes or leaves each device the event concerns. It also resets and sets the notify
 * flag, so needNotify must be read after that call and reflects only the latest list given.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tells the holders of devices in memory (the players' device lists) what changed: new data for
 * devices (by the id they had), devices gone, or the account's whole list, after which the
 * account's devices that are not in it are gone too. An event is about the account's devices
 * (bound, shared, direct) or about the serial-number devices kept on this phone, and touches only
 * copies of that kind; favorites (copies kept as they were) and IoT devices are never touched.
 */
public class UpdateRAMDataEvent {
    /**
     * Keyed by the id a device has in the list when the event is applied. LinkedHashMap keeps the
     * order in which ids were added.
     */
    private final Map<String, EqupInfo> updated = new LinkedHashMap<>();
    private final Set<String> removed = new HashSet<>();
    private final boolean complete;
    private final boolean serial;
    private boolean notify;

    private UpdateRAMDataEvent(boolean complete, boolean serial) {
        this.complete = complete;
        this.serial = serial;
    }

    /** The account's whole device list. */
    public static UpdateRAMDataEvent forList(List<? extends EqupInfo> devices) {
        UpdateRAMDataEvent event = new UpdateRAMDataEvent(true, false);
        if (devices != null) {
            for (EqupInfo device : devices) {
                event.updated.put(device.getEqupId(), device);
            }
        }
        return event;
    }

    /** New data for the account's device that had the id oldId. */
    public static UpdateRAMDataEvent forChange(String oldId, EqupInfo device) {
        UpdateRAMDataEvent event = new UpdateRAMDataEvent(false, false);
        // Keying by oldId lets a device whose id changed still be found under the id the list
        // holds, and then take the new data.
        event.updated.put(oldId, device);
        return event;
    }

    /** New data for a serial-number device of this phone. */
    public static UpdateRAMDataEvent forSerialChange(EqupInfo device) {
        UpdateRAMDataEvent event = new UpdateRAMDataEvent(false, true);
        event.updated.put(device.getEqupId(), device);
        return event;
    }

    /** The serial-number device of this phone with this id is gone. */
    public static UpdateRAMDataEvent forSerialRemoval(String id) {
        UpdateRAMDataEvent event = new UpdateRAMDataEvent(false, true);
        event.removed.add(id);
        return event;
    }

    /** Whether the event is about the serial-number devices of this phone. */
    public boolean isSerial() {
        return serial;
    }

    public boolean isComplete() {
        return complete;
    }

    public Map<String, EqupInfo> getUpdated() {
        return Collections.unmodifiableMap(updated);
    }

    public Set<String> getRemoved() {
        return Collections.unmodifiableSet(removed);
    }

    /** Whether the last changeEqupInfo changed the list it was given. */
    public boolean needNotify() {
        return notify;
    }

    /**
     * Applies the event to a list of devices in memory: the devices named take the new data (each
     * keeping its own channel, play mode and stream), the ones gone are taken out.
     */
    public static void changeEqupInfo(List<EqupInfo> devices, UpdateRAMDataEvent event) {
        if (event == null) {
            return;
        }
        // Reset first, so a null list, or a list with nothing concerned, leaves needNotify false
        // instead of carrying over an earlier result.
        event.notify = false;
        if (devices == null) {
            return;
        }
        List<EqupInfo> gone = new ArrayList<>();
        // Removals are gathered in gone and applied after the scan, so the list is not changed
        // while it is walked.
        for (EqupInfo device : new ArrayList<>(devices)) {
            if (device == null || device.isIotDevice() || !event.concerns(device)) {
                continue;
            }
            String id = device.getEqupId();
            EqupInfo fresh = event.updated.get(id);
            // For a concerned device, removal is checked before update. With a complete list, a
            // device missing from it is removed only when its cateId is non-empty. For example,
            // one with a null or "" cateId is kept.
            if (event.removed.contains(id)) {
                gone.add(device);
            } else if (fresh != null) {
                // notify is raised only when takeAccountFields reports that this copy actually
                // changed.
                if (device.takeAccountFields(fresh)) {
                    event.notify = true;
                }
            } else if (event.complete && device.getCateId() != null && !device.getCateId().isEmpty()) {
                gone.add(device);
            }
        }
        for (EqupInfo device : gone) {
            // Every removal counts as a change, so needNotify is true whenever anything was taken
            // out.
            devices.remove(device);
            event.notify = true;
        }
    }

    private boolean concerns(EqupInfo device) {
        // A serial event concerns devices for which checkIsSNLocaleDevice holds. Any other event
        // concerns devices for which isLocaleSaveDevice is false.
        return serial ? device.checkIsSNLocaleDevice() : !device.isLocaleSaveDevice();
    }

    @Override
    public String toString() {
        return "UpdateRAMDataEvent{complete=" + complete + ", serial=" + serial + ", updated=" + updated.keySet() + ", removed=" + removed + '}';
    }
}
