package com.pellarel.player;

import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.JniRequestUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns the record segments found for one playback slot into TVideoFile items, reports them, then
 * starts streaming the first segment.
 */
class DevicePlayer$1 extends WaitRunnable {
    final /* synthetic */ PlayerConfig val$config;
    final /* synthetic */ DevicePlayer this$0;
    final /* synthetic */ int val$id;
    final /* synthetic */ List val$tempLists;

    DevicePlayer$1(DevicePlayer devicePlayer, List list, int i, PlayerConfig playerConfig) {
        this.this$0 = devicePlayer;
        this.val$tempLists = list;
        this.val$id = i;
        this.val$config = playerConfig;
    }

    public void workContent() {
        // A null or empty list does nothing: no result callback and no stream request.
        if (this.val$tempLists != null) {
            if (this.val$tempLists.size() > 0) {
                List<TVideoFile> dateLists = new ArrayList();
                for (int i = 0; i < this.val$tempLists.size(); i++) {
                    Calendar calendarStart = Calendar.getInstance();
                    Calendar calendarEnd = Calendar.getInstance();
                    calendarStart.setTimeInMillis(((RecordTimeBean) this.val$tempLists.get(i)).getStartTime());
                    calendarEnd.setTimeInMillis(((RecordTimeBean) this.val$tempLists.get(i)).getEndTime());
                    TVideoFile item = new TVideoFile();
                    item.startTime = calendarStart;
                    item.endTime = calendarEnd;
                    item.setFileType(((RecordTimeBean) this.val$tempLists.get(i)).getFileType());
                    dateLists.add(item);
                }
                // The listener gets the whole converted list before playback starts. The stream
                // request below uses only element 0.
                this.this$0.playbackListener.queryRecordTimeResult(dateLists, this.val$id);
                // The config's start, end and buffer position all come from the first segment.
                // Later segments are reported but not requested here.
                this.val$config.setStartTime(((TVideoFile) dateLists.get(0)).startTime.getTimeInMillis());
                this.val$config.setEndTime(((TVideoFile) dateLists.get(0)).endTime.getTimeInMillis());
                this.val$config.setCurrentBuffStream(this.val$config.getStartTime());
                Map<String, Object> requestMap = new HashMap();
                requestMap.put("cmd", "cmd_play_record_stream");
                requestMap.put("device_id", this.val$config.getDeviceId());
                requestMap.put("channel_id", this.val$config.gettMode());
                requestMap.put("time_zone", PlayerClient.getInstance().getZoom());
                // The default zone's DST savings are added to both bounds. For example, a zone
                // with one hour of DST turns 1000000 into 4600000. A zone without DST adds 0.
                requestMap.put("start_time", this.val$config.getStartTime() + TimeZone.getDefault().getDSTSavings());
                requestMap.put("end_time", this.val$config.getEndTime() + TimeZone.getDefault().getDSTSavings());
                requestMap.put("duration", 10);
                requestMap.put("file_type", ((TVideoFile) dateLists.get(0)).getFileType());
                // A computed player id of 17 skips the native request. The config is still updated
                // and the listener has already been called.
                if (this.this$0.computePlayerId(this.val$id) != 17) {
                    // The local and remote paths take the same request map. Only the native entry
                    // point differs.
                    if (this.val$config.isLocalePlayer()) {
                        NativeMediaPlayer.JniLocalPlayRecordStream(this.this$0.computePlayerId(this.val$id), JniRequestUtils.getRequestToJni(requestMap));
                    } else {
                        NativeMediaPlayer.JniPlayRecordStream(this.this$0.computePlayerId(this.val$id), JniRequestUtils.getRequestToJni(requestMap));
                    }
                }
            }
        }
    }
}
