/*
 * A plain holder for one picture record. The message screen attaches one to a MessageBean, and it
 * implements Serializable so it can travel inside that bean.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

/**
 * One picture that a camera took for an event, as the device's picture-by-event query lists it in
 * "pictureList": the picture and its thumbnail addresses and when it was taken (ms since 1970 as
 * text, and the same time as UTC "yyyy-MM-dd'T'HH:mm:ss'Z'").
 */
public class MessageDetailPic implements Serializable {
    /**
     * iotId and eventId name the device and the event this picture belongs to.
     */
    private String iotId;
    private String eventId;
    private String picUrl;
    private String thumbUrl;
    /**
     * Kept as text, not a number, so callers parse it themselves; pictureTimeUTC holds the same
     * moment in readable form.
     */
    private String pictureTime;
    private String pictureTimeUTC;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public String getPictureTimeUTC() {
        return pictureTimeUTC;
    }

    public void setPictureTimeUTC(String pictureTimeUTC) {
        this.pictureTimeUTC = pictureTimeUTC;
    }
}
