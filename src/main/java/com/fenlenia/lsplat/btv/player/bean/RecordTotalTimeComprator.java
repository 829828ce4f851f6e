/*
 * Orders record-time entries by the text of their start times, compared lexicographically.
 */
package com.fenlenia.lsplat.btv.player.bean;

import java.util.Comparator;

public class RecordTotalTimeComprator implements Comparator<RecordTimeBean> {
    @Override
    public int compare(RecordTimeBean o1, RecordTimeBean o2) {
        return (o1.getStartTime()+"").compareTo((o2.getStartTime()+""));
    }


}
