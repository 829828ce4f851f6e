/*
 * Routes push commands 2006–2009 to a JPushAction and keeps its stored on/off switch in step with
 * each command. Every command then falls through to the base Work result.
 */
package com.fenlenia.lsplat.third.push;

import com.fenlenia.lsplat.work.Work;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONObject;

public class PushWork extends Work {
    private JPushAction jPushAction = new JPushAction();

    @Override
    public void init() {
        jPushAction.init();
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // The inclusive range covers 2006, 2007, 2008 and 2009; anything else is left to the base
        // class.
        if (cmd >= 2006 && cmd <= 2009)
            return true;
        return super.isMyCmd(cmd);
    }

    @Override
    public Result worked(int cmd, String jsondata, int mode) {
        switch (cmd){
            case 2006:
                jPushAction.checkJpushTag();
                break;
            case 2007:
                // Reapplies the stored switch: when it is open, tags are added from jsondata;
                // otherwise push is stopped.
                if (JPushAction.isOpen())
                    jPushAction.startJPush(jsondata);
                else
                    jPushAction.stopJPush();
                break;
            case 2008:
                // The switch is written before starting, so a later 2007 keeps push on.
                JPushAction.openClose(true);
                jPushAction.startJPush(jsondata);
                break;
            case 2009:
                try {
                    JSONObject jobj = new JSONObject(jsondata);
                    // A missing record_status counts as 0 and turns the switch off. A non-zero
                    // value keeps the stored switch, although push is still stopped below.
                    if (jobj.optInt("record_status", 0) == 0){
                        JPushAction.openClose(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Input that cannot be parsed also turns the switch off.
                    JPushAction.openClose(false);
                }
                // Runs for every 2009, whatever record_status holds.
                jPushAction.stopJPush();
                break;
        }
        return super.worked(cmd, jsondata, mode);
    }
}
