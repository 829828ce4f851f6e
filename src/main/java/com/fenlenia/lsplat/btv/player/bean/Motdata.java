/*
 * Turns a device's JSON weekly schedule into one Motdata per day, each holding a list of AlarmTime
 * ranges. The generic parseWeek is shared with Smartdata, which passes its own keys and
 * constructors. Days are read in array order, then a top-level "time" array, as a set_param answer
 * carries it, may overwrite one day; every end time passes through shownEnd on the way in.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Motion alarm schedule of one day of the week: its time ranges, each from motst to motet
 * ("HH:mm").
 */
public class Motdata implements Serializable {
    private List<AlarmTime> time;

    public Motdata(List<AlarmTime> time) {
        this.time = time;
    }

    /**
     * Reads "motdata", one {"time": [{"motst", "motet"}]} per day, indexed like week_day (Monday
     * is 0). A set_param sends a whole day as "time" with its "week_day"; when the answer carries
     * such motion ranges, they replace that day. Null without "motdata".
     */
    static List<Motdata> parseWeek(JSONObject params) {
        return parseWeek(params, "motdata", "motst", "motet", AlarmTime::new, Motdata::new);
    }

    /**
     * Reads a weekly schedule kept under listKey, whose ranges run from startKey to endKey: one
     * day per entry, and a set_param "time" array of such ranges replaces the day of "week_day".
     */
    static <T, D> List<D> parseWeek(JSONObject params, String listKey, String startKey, String endKey,
                                    BiFunction<String, String, T> range, Function<List<T>, D> day) {
        // optJSONArray gives null both when the key is absent and when its value is not an array,
        // so either case yields a null week rather than an empty one.
        JSONArray days = params.optJSONArray(listKey);
        if (days == null) {
            return null;
        }
        List<D> week = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject entry = days.optJSONObject(i);
            // A day entry that is not an object, or has no "time" array, still takes its slot as a
            // day with no ranges, so week indexes stay aligned with week_day.
            week.add(day.apply(ranges(entry == null ? null : entry.optJSONArray("time"), startKey, endKey, range)));
        }
        JSONArray sent = params.optJSONArray("time");
        int weekDay = params.optInt("week_day", -1);
        JSONObject first = sent == null ? null : sent.optJSONObject(0);
        // The startKey test on the first range keeps a "time" array of the other schedule kind
        // from replacing a day here; the bounds test ignores a missing (-1) or too large week_day.
        // Example: week_day 2 with time [{"motst":"08:00","motet":"24:00"}] replaces the third day
        // with one range 08:00 to 23:59.
        if (first != null && first.has(startKey) && weekDay >= 0 && weekDay < week.size()) {
            week.set(weekDay, day.apply(ranges(sent, startKey, endKey, range)));
        }
        return week;
    }

    private static <T> List<T> ranges(JSONArray ranges, String startKey, String endKey, BiFunction<String, String, T> range) {
        List<T> times = new ArrayList<>();
        // The null check sits in the loop condition, so a null array gives an empty list.
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject one = ranges.optJSONObject(i);
            if (one != null) {
                // A missing start or end key reads as "00:00", and ranges that are not objects are
                // dropped.
                times.add(range.apply(one.optString(startKey, "00:00"), shownEnd(one.optString(endKey, "00:00"))));
            }
        }
        return times;
    }

    /** The screens send an end of "23:59" as "24:00"; it is shown as "23:59" again. */
    static String shownEnd(String end) {
        // Any other text, including null, is returned unchanged.
        return "24:00".equals(end) ? "23:59" : end;
    }

    public List<AlarmTime> getTime() {
        return time;
    }

    public void setTime(List<AlarmTime> time) {
        this.time = time;
    }

    /** One time range of a motion schedule. */
    public static class AlarmTime implements Serializable {
        private String motst;
        private String motet;

        public AlarmTime(String motst, String motet) {
            this.motst = motst;
            this.motet = motet;
        }

        public String getMotst() {
            return motst;
        }

        public void setMotst(String motst) {
            this.motst = motst;
        }

        public String getMotet() {
            return motet;
        }

        public void setMotet(String motet) {
            this.motet = motet;
        }
    }
}
