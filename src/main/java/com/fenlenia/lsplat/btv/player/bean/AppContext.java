/*
 * Holds app-wide constants: integer result and status codes, mode and device-type values, and the
 * string names of native message types and request commands. All fields are static. The
 * message-type names are compared with JniResponseBean.getType() when replies are routed.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * App常量类
 *
 */
public class AppContext {

    /**
     * The only field here that is neither final nor initialized, so it reads null until some code
     * assigns it.
     */
    public static String BV_TAKE_PHOTO_CLASS;//摇头机抓拍类

    public static final int MAXPLAYER = 4;
    public static final int MAXPREPLAYER = 16;

    //multiple
    public static final int TWO_MULTIPLE = 2;
    public static final int ONE_MULTIPLE = 1;
    public static final int N_ONE_MULTIPLE = -1;
    public static final int N_TWO_MULTIPLE = -2;

    /**
     * Codes are written in decimal or hex. Converted, several sit next to decimal ones, for
     * example CUTSUCCESS 7524, CUTFAILED 7525 and THUMBSUCCESS 0x1d66 = 7526.
     */
    public static final int CUTFAILED=7525;//截图失败
    public static final int CONNFILURE=7651;
    /**
     * 0x0320 is 800, the same value as SESSIONTIMEOUT, so a switch cannot list both as separate
     * cases.
     */
    public static final int SESSIONOUT=0x0320;
    public static final int DECODESUCC=7650;
    public static final int CUTSUCCESS=7524;
    public static final int NOTSUPPORT=0x1208;
    public static final int POSTFRAMESIZE=7826;
    public static final int THUMBSUCCESS=0x1d66;
    public static final int NORECORDINFO=2760;
    public static final int CHANGESTREAMSUCC=1922;
    /**
     * 0x0784 is 1924, two above the 1922 of CHANGESTREAMSUCC.
     */
    public static final int CHANGESTREAMFAILED=0x0784;
    public static final int PLAYNEXTVIDEO=1414;
    /**
     * 0x1e90 is 7824, just below GETRECORDOVER 7825, POSTFRAMESIZE 7826 and JNIRESPONSECODE 7827.
     */
    public static final int PLAYNEXTRECORD=0x1e90;
    public static final int GETRECORDOVER=7825;
    /**
     * These stream values run from 0 to 2. MAINSTREAM shares 0 with QUICKBACK_FLAG, and the small
     * values also recur in the multiple and mode constants, so each group must be read as its own
     * value space.
     */
    public static final int THRSTREAM=2;
    public static final int SUBSTREAM=1;
    public static final int MAINSTREAM=0;
    public static final int QUICKBACK_FLAG=0x00;

    /**
     *连接出错
     */
    public static final int CONNECT_ERROR = 1010;
    /**
     * 设备已经被删除
     */
    public static final int DEVICE_DELETEED = 1012;
    /**
     * 远程解绑成功！
     */
    public static final int UNBIND_SUCCED = 1011;

    /**
     * 恢复重新刷新用户列表
     */
    public static final int RESETNAME_SUCCED = 1013;

    /**
     * 添加设备成功
     */
    public static final int EQUP_SUCCED = 1008;
    /**
     * 添加已被绑定的设备
     */
    public static final int EQUP_HAS_BIND = 1007;

    /**
     * 缺陷设备
     */
    public static final int NO_THIS_EQUP = 1006;

     /**
     * 添加不合法的设备ID
     */
    public static final int EQUPS = 1005;

    /**
     * 服务响应的正确状态
     */
    public static final int RESPONSE_RIGHT = 200;

    /**
     * 请求失败
     */
    public static final int REQUEST_FAILED = 1002;


    /**
     * 4615 is one below NOTSUPPORT, whose 0x1208 is 4616.
     */
    public static final int GETCURRTIME=4615;

    /**
     * 3次登陆失败
     */
    public static final int THREE_TIMES_FAILES = 1003;

    /**
     * 拉取数据
     */
    public static final int LOAD_MORE = 1014;

    /**
     * 网络连接错误
     */
    public static final int SERVER_ERROR = 7514;

    /**
     * 数据库错
     */
    public static final int DB_ERRO = 0x1d5F;

    /**
     * 截屏失败
     */
    public static final int CUTFAILURE = 20170326;


    /**
     * 0x0ac9 is 2761. With GETRECORDTIME 0x0ac7 = 2759, NORECORDINFO 2760 and PLAYRECORDSTREAM
     * 0x0ACA = 2762, these codes form a run.
     */
    public static final int GETRECODINFOERROR = 0x0ac9;

    public static final int P2P_DATA_MODE = 2;// 使用P2P改进传输数据

    public static final int RTSP_DATA_MODE = 1;// 使用RTSP传输数据

    public static final int PRIVATE_DATA_MODE = 3;// 使用私有协议通过TCP传输数据

    /**
     * Holds 2, equal to P2P_DATA_MODE and not to the 3 of PRIVATE_DATA_MODE, so the two names are
     * not interchangeable.
     */
    public static final int PRIVATEMODE = 2;

    public static final int GUESTVR = 4;
    public static final int VRDEVICE = 2;//VR机器
    public static final int VRDEVICETYPE = 0x01;
    public static final int ELSEDEVICE = 0x03;
    public static final int NOMALDEVICE = 0;
    public static final int RESUME_STATUS=0;
    public static final int PAUSE_STATUS=1;
    /**
     * 0x1d5b is 7515, next to SERVER_ERROR 7514. The 0x1d5F of DB_ERRO is 7519.
     */
    public static final int CONNECTION_OUT_TIME =0x1d5b;
    public static final int PLAYRECORDSTREAM = 0x0ACA;//开始播放录像流
    public static final int GETRECORDTIME = 0x0ac7;

    public static final String JNITypeLogin = "login";//登录
    public static final String JNITypegetSetting = "get_param";//get setting
    public static final String JNITypeSetting = "set_param";//setting
    /**
     * PlayerThreadSingPool sends replies of this type, and of JNITypeStreamInfo, to every live
     * worker whose key starts with the reply's device id. Other types go only to the worker for
     * device id plus channel id.
     */
    public static final String JNITypeSession = "session_status";//获取session_id
    public static final String JNITypeRecordInfo="record_search";
    public static final String JNITypeFileEnd="file_end";
    public static final String JNITypeStreamInfo = "stream_info";//获取实时流信息


    public static final String JNIRequestKey = "cmd";
    public static final String JNIRequestGetParam_cmd="cmd_get_param";
    public static final String JNIRequestSetParam_cmd="cmd_set_param";
    public static final String JNIRequestResetQuickBack = "cmd_regain_record_stream";  // 重置录像流
    public static final String JNIRequestPuaseQuickBack = "cmd_pause_record_stream";  // 暂停录像流

    public static final String JNIRequestStartQuickBack = "cmd_change_frame_rate_times";// 开始快速回放
    public static final String JNIRequestStreamInfoCmd = "cmd_get_stream_info";
    public static final String JNIRequestSkipRecordStreamCmd = "cmd_skip_record_stream";    // 快进快退播放录像
    public final static String JNIRequestStartVoiceTalk = "cmd_start_voice_talk";// start voice talk cmd
    public final static String JNIRequestStopVoiceTalk = "cmd_stop_voice_talk";// stop voice talk cmd
    public final static String JNIRequestPTZControlCmd = "cmd_ptz_control";// send ptz control cmd
    public static final String JNIRequestSwitchFaceModeCmd = "cmd_switch_face_mode";
    public static final String JNIRequestPlayAliveAudioCmd = "cmd_play_live_audio";
    public static final String JNIRequestStopAliveAudioCmd = "cmd_stop_live_audio";
    public static final String JNIRequestPlayAliveCmd = "cmd_play_live_video";
    public static final String JNIRequestStopAliveCmd = "cmd_stop_live_video";
    public static final String JNIRequestRearchRecordCmd = "cmd_start_record_search";
    public static final String JNIRequesDOWNRECORDFILE = "cmd_download_record_file";
    public static final String JNIRequestStopRecordStreamCmd = "cmd_stop_record_stream";
    public static final String JNIRequestContinueplayStreamCmd = "cmd_continue_record_stream";
    public static final String JNIRequestPlayRecordStreamCmd = "cmd_play_record_stream";
    public static final String JNIUploadFaceLibCmd = "cmd_upload_face_lib"; //上传人脸图片

    public static final int JNIRESPONSECODE=7827;
    public static final int SESSIONTIMEOUT=800;
    /**
     * These codes run from 40420 to 40428 and are distinct from each other.
     */
    public static final int RECONNECT=40421;
    public static final int CLOSE_PLAY=40423;
    public static final int NET_ERROR=40420;
    public static final int CLOSE_ALL_PLAY=40424;
    public static final int CLOSE_ITEM_PLAY=40425;
    public static final int OPEN_TALK=40428;
    public static final int CLOSE_TALK=40427;
    public static final int CLOSE_ALL_TALK=40426;
}
