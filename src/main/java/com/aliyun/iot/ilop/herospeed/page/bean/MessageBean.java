/*
 * A plain data holder whose values are returned as stored, with nothing checked or converted.
 * ExtData and extParam mirror the nested parts of the record. The picture is the only part set
 * after the message arrives.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

/**
 * One message of the message center, as /message/center/push/record/query lists it in "data":
 * its id and type, the device it is about (iotId, deviceName, productKey), title and body, the
 * event id, the read flag (0 unread, 1 read), its times (ms since 1970) and extData with the
 * device's names and extParam, a JSON text holding the event id. The event's picture is attached
 * later by the message screen. Serializable, as it travels to the detail screen as an extra.
 */
public class MessageBean implements Serializable {
    /**
     * The server's numeric id, kept as a long.
     */
    private long id;
    private String type;
    private String iotId;
    private String deviceName;
    private String productKey;
    private String title;
    private String body;
    /**
     * The top-level event id; extParam's text carries an event id as well, and nothing here keeps
     * the two in step.
     */
    private String eventId;
    public int isRead;
    /**
     * gmtCreate and gmtModified are both ms since 1970, held as long values.
     */
    private long gmtCreate;
    private long gmtModified;
    /**
     * Null until it is set or until getExtData is first called.
     */
    private ExtData extData;
    /**
     * Null until the message screen attaches the picture. Like ExtData, its class implements
     * Serializable, which Java serialization needs of every non-transient field's object for the
     * bean to travel as an extra.
     */
    private MessageDetailPic messageDetailPic;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    /** Never null: a message without extData gives an empty one. */
    public ExtData getExtData() {
        // The new empty ExtData is stored in the field, so later calls return the same instance
        // and values set on it stay with the message.
        if (extData == null) {
            extData = new ExtData();
        }
        return extData;
    }

    public void setExtData(ExtData extData) {
        this.extData = extData;
    }

    public MessageDetailPic getMessageDetailPic() {
        return messageDetailPic;
    }

    public void setMessageDetailPic(MessageDetailPic messageDetailPic) {
        this.messageDetailPic = messageDetailPic;
    }

    /** The device's names (the user's nickname and the product's name) and the extParam JSON text. */
    public static class ExtData implements Serializable {
        /**
         * All three fields are null in an ExtData made by getExtData, until they are set.
         */
        private String nickName;
        private String productName;
        private String extParam;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getExtParam() {
            return extParam;
        }

        public void setExtParam(String extParam) {
            this.extParam = extParam;
        }
    }

    /** What extData's extParam text holds: the id of the event the message is about. */
    public static class extParam implements Serializable {
        /**
         * Filled from extParam's JSON text, not from the message's own eventId field.
         */
        private String eventId;

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }
    }
}
