package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart (intelligent) alarm schedule of one day of the week: its time ranges, each from smartst
 * to smartet ("HH:mm").
 */
public class Smartdata implements Serializable {
    private List<SmartTime> time;

    public Smartdata(List<SmartTime> time) {
        this.time = time;
    }

    /**
     * Reads "smartdata", one {"time": [{"smartst", "smartet"}]} per day, indexed like week_day. A
     * set_param "time" array of smart ranges replaces the day named by "week_day". Null without
     * "smartdata".
     */
    static List<Smartdata> parseWeek(JSONObject params) {
        JSONArray days = params.optJSONArray("smartdata");
        if (days == null) {
            return null;
        }
        List<Smartdata> week = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            week.add(parseDay(day == null ? null : day.optJSONArray("time")));
        }
        JSONArray sent = params.optJSONArray("time");
        int weekDay = params.optInt("week_day", -1);
        JSONObject first = sent == null ? null : sent.optJSONObject(0);
        if (first != null && first.has("smartst") && weekDay >= 0 && weekDay < week.size()) {
            week.set(weekDay, parseDay(sent));
        }
        return week;
    }

    private static Smartdata parseDay(JSONArray ranges) {
        List<SmartTime> times = new ArrayList<>();
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject range = ranges.optJSONObject(i);
            if (range != null) {
                times.add(new SmartTime(range.optString("smartst", "00:00"),
                        Motdata.shownEnd(range.optString("smartet", "00:00"))));
            }
        }
        return new Smartdata(times);
    }

    public List<SmartTime> getTime() {
        return time;
    }

    public void setTime(List<SmartTime> time) {
        this.time = time;
    }

    /** One time range of a smart alarm schedule. */
    public static class SmartTime implements Serializable {
        private String smartst;
        private String smartet;

        public SmartTime(String smartst, String smartet) {
            this.smartst = smartst;
            this.smartet = smartet;
        }

        public String getSmartst() {
            return smartst;
        }

        public void setSmartst(String smartst) {
            this.smartst = smartst;
        }

        public String getSmartet() {
            return smartet;
        }

        public void setSmartet(String smartet) {
            this.smartet = smartet;
        }
    }
}
