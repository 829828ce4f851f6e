/*
 * Static helpers that each build an explicit Intent for one target activity, attach extras under
 * the INTENT_* keys and start it from the given context. The target activity must read its extras
 * with the same keys. Two launchers use the literal keys "intent_family" and "intent_device",
 * which have no constant. Lists are cast to Serializable, so callers must pass a serializable List
 * implementation such as ArrayList. The context must be able to start an activity; Android
 * requires a new-task flag when it is not an Activity, and no launcher here sets one.
 */
package com.aliyun.iot.ilop.herospeed.page.base;

import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.ilop.herospeed.media.player.IPCameraActivity;
import com.aliyun.iot.ilop.herospeed.media.player.NewEventVideoActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.bean.ShareMessageBean;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.FamilyActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.FamilyManagerActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.RoomActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.RoomChooseActivity;
import com.aliyun.iot.ilop.herospeed.page.share.ChannelSelectShareActivity;

import java.io.Serializable;
import java.util.List;

public final class SkipActivityManager {
    /**
     * Extra names shared by the senders here and by the receiving activities.
     */
    public static final String INTENT_HOME_ID = "intent_home_id";                     //传递家庭ID信息
    public static final String INTENT_NAME_FAMILY = "intent_name_family";             //传递家庭信息
    public static final String INTENT_NAME_ROOM = "intent_name_room";                 //传递房间信息
    public static final String INTENT_TYPE_ROOM = "intent_type_room";                 //传递房间信息类别
    public static final String INTENT_SHARE_DEVICE_BEAN = "intent_share_device_bean"; //传递设备信息
    public static final String INTENT_DEVICE_BEAN = "intent_device_bean";             //传递设备信息
    public static final String INTENT_IOT_ID = "intent_iot_id";                       //传递iotid信息
    public static final String INTENT_SHARE_TAG = "intent_share_tag";                 //传递share tag信息
    public static final String INTENT_SELECT_DEVICE = "intent_select_device";         //传递选择的设备列表
    public static final String INTENT_HOME_ROOM = "intent_home_rooms";                //传递家庭的房间列表
    public static final String INTENT_ROOM_LIST = "intent_room_list";                 //传递家庭所属的房间
    public static final String INTENT_INTENT_BIND_ROOM = "intent_intent_bind_room";   //传递绑定设备时的Intent
    public static final String INTENT_NICK_NAME = "intent_nick_name";
    public static final String INTENT_IOT_IDS = "intent_device_iotids";               //传递设备iotid列表

    public static void startFamilyManagerActivity(Context context, List<HomeBean> homeBeanList) {
        Intent intent = new Intent(context, FamilyManagerActivity.class);
        // The cast throws ClassCastException at once if the given List implementation is not
        // Serializable.
        intent.putExtra(INTENT_NAME_FAMILY, (Serializable) homeBeanList);
        context.startActivity(intent);
    }

    /**
     * The int type travels under INTENT_TYPE_ROOM; this class attaches no meaning to it.
     */
    public static void startRoomActivity(Context context, String homeId, HomeBean.RoomBean room, int type) {
        Intent intent = new Intent(context, RoomActivity.class);
        intent.putExtra(INTENT_HOME_ID, homeId);
        intent.putExtra(INTENT_NAME_ROOM, room);
        intent.putExtra(INTENT_TYPE_ROOM, type);
        context.startActivity(intent);
    }

    /**
     * The selected devices and the home's rooms travel as two separate Serializable extras.
     */
    public static void startIPCameraActivity(Context context, List<HomeBean.DeviceBean> deviceBeanList, List<HomeBean.RoomBean> roomBeanList) {
        Intent intent = new Intent(context, IPCameraActivity.class);
        intent.putExtra(INTENT_SELECT_DEVICE, (Serializable) deviceBeanList);
        intent.putExtra(INTENT_HOME_ROOM, (Serializable) roomBeanList);

        context.startActivity(intent);
    }

    public static void startFamilyActivity(Context context, List<HomeBean> homeBeanList, HomeBean.DeviceBean deviceBean) {
        Intent intent = new Intent(context, FamilyActivity.class);
        // Literal keys with no constant; the receiver must match these exact strings.
        intent.putExtra("intent_family", (Serializable) homeBeanList);
        intent.putExtra("intent_device", deviceBean);//传递设备信息
        context.startActivity(intent);
    }

    /**
     * Carries a whole prepared Intent as an extra, alongside the room list and the device.
     */
    public static void startRoomChooseActivity(Context context, List<HomeBean.RoomBean> roomBeanList, HomeBean.DeviceBean deviceBean, Intent intentBindRoomActivity) {
        Intent intent = new Intent(context, RoomChooseActivity.class);
        intent.putExtra(INTENT_ROOM_LIST, (Serializable) roomBeanList);
        // Same literal "intent_device" key as startFamilyActivity.
        intent.putExtra("intent_device", deviceBean);
        intent.putExtra(INTENT_INTENT_BIND_ROOM, intentBindRoomActivity);
        context.startActivity(intent);
    }

    public static void startChannelSelectShareActivity(Context context, HomeBean.DeviceBean deviceBean) {
        Intent intent = new Intent(context, ChannelSelectShareActivity.class);
        intent.putExtra(INTENT_DEVICE_BEAN, deviceBean);
        context.startActivity(intent);
    }

    /**
     * Sends the device id and its nickname as two String extras.
     */
    public static void startNewEventVideoActivity(Context context, String iotId, String nickName) {
        Intent intent = new Intent(context, NewEventVideoActivity.class);
        intent.putExtra(INTENT_IOT_ID, iotId);
        intent.putExtra(INTENT_NICK_NAME, nickName);
        context.startActivity(intent);
    }

    public static void startShareQRActivity(Context context, List<String> iotIdList) {
    }

    public static void startShareToUserActivity(Context context, List<String> iotIdList) {
    }

    public static void startShareDeviceMessageActivity(Context context, int tag) {
    }

    public static void startShareDeviceListActivity(Context context) {
    }

    public static void startShareDetailActivity(Context context, ShareMessageBean shareMessageBean, int tag) {
    }

}
