/*
 * Serializable record of one device-share message: the initiator and receiver aliases, a receiver
 * flag, created and modified times, a batch id, the device name, an int status and a description,
 * plus a BatchInfoBean holding a record count. ShareMessageStatus lists named int codes for share
 * states.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class ShareMessageBean implements Serializable {

    public String initiatorAlias;
    public String receiverAlias = "";
    public int isReceiver;
    public long gmtCreate;
    public long gmtModified;
    public String batchId;
    public String deviceName;
    public int status;
    public String description;

    @Override
    public String toString() {
        return "ShareMessageBean{" +
                "initiatorAlias='" + initiatorAlias + '\'' +
                ", receiverAlias='" + receiverAlias + '\'' +
                ", isReceiver=" + isReceiver +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", batchId='" + batchId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", status=" + status +
                ", description='" + description + '\'' +
                ", batchInfo=" + batchInfo +
                '}';
    }

    /**
     * Interface fields are implicitly public static final, so these act as int constants.
     */
    public interface ShareMessageStatus {
        int initialization = -1; //初始化
        int agree = 0;      //同意分享
        int refuse = 1;     //拒绝分享
        int cancel = 2;     //被分享者取消接受分享
        int expired = 3;    //已过期
        int seize = 4;      //被抢占
        int delete = 5;     //已删除
        int Unbound = 6;    //已解绑
        int abnormal = 99;  //异常

    }

    /**
     * May be null. BatchInfoBean has no toString of its own, so the message's toString prints its
     * default object form.
     */
    public BatchInfoBean batchInfo;

    public static class BatchInfoBean implements Serializable {
        /**
         * Defaults to one record.
         */
        public int recordCount = 1;
    }
}
