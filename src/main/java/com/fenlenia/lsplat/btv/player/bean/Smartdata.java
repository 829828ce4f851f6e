/*
 * Holds the smart alarm schedule day by day, parsed through Motdata's generic parseWeek with smart
 * keys and SmartTime ranges, so both schedule kinds follow the same rules on missing days and
 * "24:00" ends.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

import java.io.Serializable;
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
        // The smartst key check inside the shared parser means a set_param "time" array of motion
        // ranges never overwrites a smart day, and the reverse holds too.
        return Motdata.parseWeek(params, "smartdata", "smartst", "smartet", SmartTime::new, Smartdata::new);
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
