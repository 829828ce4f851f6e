/*
 * Turns a record search answer into a list of segments on the playback timeline. The static
 * SyncRecordTime does all the parsing and never returns null; each bean is immutable once built.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One recorded segment found by a record search: its start and end (epoch ms) and its file type.
 */
public class RecordTimeBean {
    private final long startTime;
    private final long endTime;
    private final int fileType;

    public RecordTimeBean(long startTime, long endTime, int fileType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    /**
     * Reads the "data" text of a record_search answer, [{"start_time", "end_time", "file_type"}],
     * in the order given. Text that is not such an array gives an empty list, and entries that are
     * not objects are skipped.
     */
    public static List<RecordTimeBean> SyncRecordTime(String dataArrayText) {
        List<RecordTimeBean> times = new ArrayList<>();
        // The leading "[" test turns null, blank text or an object reply into an empty list
        // without going through an exception.
        if (dataArrayText == null || !dataArrayText.trim().startsWith("[")) {
            return times;
        }
        try {
            // The constructor throws on malformed text before any entry is added, so a broken
            // array also ends as an empty list.
            JSONArray array = new JSONArray(dataArrayText);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Missing times read as 0 and a missing file type as 0; no check is made that
                    // the end comes after the start.
                    times.add(new RecordTimeBean(item.optLong("start_time"), item.optLong("end_time"),
                            item.optInt("file_type")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return times;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        // Shows the raw epoch ms values as "start-end".
        return "RecordTimeBean{" + startTime + "-" + endTime + ", fileType=" + fileType + '}';
    }
}
