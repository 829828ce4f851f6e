package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
        JSONArray days = params.optJSONArray("motdata");
        if (days == null) {
            return null;
        }
        List<Motdata> week = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            week.add(parseDay(day == null ? null : day.optJSONArray("time")));
        }
        JSONArray sent = params.optJSONArray("time");
        int weekDay = params.optInt("week_day", -1);
        JSONObject first = sent == null ? null : sent.optJSONObject(0);
        if (first != null && first.has("motst") && weekDay >= 0 && weekDay < week.size()) {
            week.set(weekDay, parseDay(sent));
        }
        return week;
    }

    private static Motdata parseDay(JSONArray ranges) {
        List<AlarmTime> times = new ArrayList<>();
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject range = ranges.optJSONObject(i);
            if (range != null) {
                times.add(new AlarmTime(range.optString("motst", "00:00"),
                        shownEnd(range.optString("motet", "00:00"))));
            }
        }
        return new Motdata(times);
    }

    /** The screens send an end of "23:59" as "24:00"; it is shown as "23:59" again. */
    static String shownEnd(String end) {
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
