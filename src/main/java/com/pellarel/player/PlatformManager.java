/*
 * Logs this app in to a remote platform through native media player calls and queues per-device
 * requests whose replies arrive as native messages. Each login attempt runs as a LoginTask on a
 * single-thread executor. It picks an address and port from explicit settings, cached values, DNS
 * or fixed fallbacks, then calls native init and blocks in loginWait. It wakes when the
 * main-looper handler sees a "login" response at 100 percent with code 0. Every response with code
 * 7827 is also passed to playerThreadSingPool, which routes it to the WaitRunnable queued under a
 * device-plus-channel key. The last successful address and port, and the SSL choice, are saved in
 * StringCache for later attempts.
 */
package com.pellarel.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformManager implements NativeHandler.NativeMsgListener {
    /**
     * StringCache keys for the last successful login. After a success one port key holds the port
     * and the other holds "0", which records whether SSL was used.
     */
    private static final String LAST_LOGIN_IP_KEY = "plat_last_login_ip_key";
    private static final String LAST_LOGIN_NO_SSL_PORT_KEY = "plat_last_login_nossl_port_key";
    private static final String LAST_LOGIN_PORT_KEY = "plat_last_login_port_key";
    /**
     * The total time in ms that loginWait waits for the login.
     */
    private static final int LOCK_TIME_OUT = 20000;
    /**
     * SSL_KEY stores SSL_ENABLE or SSL_UNABLE, and a missing key reads as SSL_UNABLE, so SSL
     * starts off unless a previous run saved it as on.
     */
    private static final String SSL_ENABLE = "enable_ssl";
    private static final String SSL_KEY = "ssl_login_key";
    private static final String SSL_UNABLE = "ssl_unable";
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static PlatformManager instance = null;
    /**
     * Monitor shared by loginWait, which waits on it, and expanLock, which notifies it.
     */
    private Object lock = new Object();
    private int percent = 0;
    /**
     * Selects which PlayerClient port the login uses. It starts from the cached value and can be
     * overridden in LoginTask by which port is nonzero, or by setSslEnable.
     */
    private boolean nowSslEnable = false;
    /**
     * A single thread, so LoginTasks run one at a time in submission order, and a blocked
     * loginWait holds back later tasks.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Set true only by PlatformHandler on a full login success. Cleared by a failed login response
     * or by exitPlatform.
     */
    private boolean isLogin = false;
    /**
     * Set for the duration of a login attempt. It is cleared on timeout or by exitPlatform, and it
     * stays set after a success.
     */
    private volatile boolean isExecLogin = false;
    /**
     * Address and port of the latest attempt, written to the cache when the handler sees success.
     */
    private String loginIP = "";
    private int loginPort = -1;
    private PlayerThreadSingPool playerThreadSingPool;
    private Handler handler;

    /**
     * Runs on the main looper and receives copies of native messages posted by onHandleMsg.
     */
    class PlatformHandler extends Handler {
        PlatformHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KLog.getInstance().d("platformManager##handler msg ." + msg.what).print();
            KLog.getInstance().d("platformManager##handler msg ." + msg.obj).print();
            // Code 7827 responses go to the pool whatever the login state, so device requests keep
            // getting their replies.
            if (msg.what == 7827) {
                JniResponseBean response = (JniResponseBean) msg.obj;
                if (PlatformManager.this.playerThreadSingPool != null) {
                    PlatformManager.this.playerThreadSingPool.sendMessage(response);
                }
            }
            // Only "login" responses received while not yet logged in change the login state.
            if (msg.what == 7827 && msg.obj != null && (msg.obj instanceof JniResponseBean)) {
                if (!PlatformManager.this.isLogin) {
                    JniResponseBean platformConnResBean = (JniResponseBean) msg.obj;
                    if (platformConnResBean != null && "login".equals(platformConnResBean.getType())) {
                        PlatformManager.this.percent = platformConnResBean.getPercent();
                        // Example: percent 60 with code 0 leaves isLogin false and the waiter
                        // keeps waiting. Percent 100 with code 0 is success. Percent 100 with a
                        // nonzero code stays false, and with no notify the waiter runs to its
                        // timeout.
                        if (PlatformManager.this.percent == 100 && platformConnResBean.getResponseCode() == 0) {
                            PlatformManager.this.isLogin = true;
                            // isLogin is set before the notify so the woken loginWait sees success
                            // when it rechecks.
                            PlatformManager.this.expanLock();
                            // Example: an SSL login on port 45008 saves LAST_LOGIN_PORT_KEY
                            // "45008" and LAST_LOGIN_NO_SSL_PORT_KEY "0". LoginTask in app mode 2
                            // reads this pair back and chooses SSL from whichever port is nonzero.
                            StringCache.getInstance().addCache("plat_last_login_ip_key", PlatformManager.this.loginIP);
                            if (PlatformManager.this.nowSslEnable) {
                                StringCache.getInstance().addCache(PlatformManager.LAST_LOGIN_PORT_KEY, "" + PlatformManager.this.loginPort);
                                StringCache.getInstance().addCache(PlatformManager.LAST_LOGIN_NO_SSL_PORT_KEY, "0");
                                return;
                            }
                            StringCache.getInstance().addCache(PlatformManager.LAST_LOGIN_PORT_KEY, "0");
                            StringCache.getInstance().addCache(PlatformManager.LAST_LOGIN_NO_SSL_PORT_KEY, "" + PlatformManager.this.loginPort);
                            return;
                        }
                        PlatformManager.this.isLogin = false;
                    }
                }
            }
        }
    }

    /**
     * One login attempt, run on the executor thread. It resolves the address and ports, calls the
     * native init, waits for the result and posts the outcome to the listener on the main looper.
     */
    class LoginTask implements Runnable {
        private final LoginPlatformListener listener;

        LoginTask(LoginPlatformListener listener) {
            this.listener = listener;
        }

        public void run() {
            // A task queued before an earlier task succeeded reports success at once without
            // logging in again.
            if (PlatformManager.this.isLogin) {
                if (listener != null) {
                    listener.loginSuccess();
                }
                return;
            }
            // isExecLogin is cleared by exitPlatform or by a failed wait. While it is set, tasks
            // return here without calling the listener.
            if (PlatformManager.this.isExecLogin) {
                return;
            }
            PlatformManager.this.isExecLogin = true;
            String loginIP;
            String versionName = "";
            String userName = PlayerClient.getInstance().getUserName();
            // An empty reginPlatform means no explicit address was given, so cached values are
            // used. Otherwise the given address is used with whatever ports PlayerClient already
            // holds.
            if (TextUtils.isEmpty(PlayerClient.reginPlatform)) {
                loginIP = StringCache.getInstance().queryCache("plat_last_login_ip_key", "");
                try {
                    // A cached port that does not parse as a number becomes 0, which later code
                    // treats as "no port".
                    PlayerClient.platformPort = Integer.valueOf(StringCache.getInstance().queryCache(PlatformManager.LAST_LOGIN_PORT_KEY, "0")).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerClient.platformPort = 0;
                }
                // App mode 2 uses both an SSL and a non-SSL port. Other modes pass only the
                // address to the native init.
                if (WorkContext.CONTEXT_APP == 2) {
                    try {
                        PlayerClient.platformNoSslPort = Integer.valueOf(StringCache.getInstance().queryCache(PlatformManager.LAST_LOGIN_NO_SSL_PORT_KEY, "0")).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlayerClient.platformNoSslPort = 0;
                    }
                    // Defaults apply when there is no cached address or both cached ports are 0.
                    if (TextUtils.isEmpty(loginIP) || (PlayerClient.platformPort == 0 && PlayerClient.platformNoSslPort == 0)) {
                        PlayerClient.platformPort = 45008;
                        PlayerClient.platformNoSslPort = 35008;
                        loginIP = "203.0.113.10";
                    }
                } else if (TextUtils.isEmpty(loginIP)) {
                    String localIp;
                    try {
                        loginIP = InetAddress.getByName(PlayerClient.reginPlatform).getHostAddress();
                        try {
                            localIp = InetAddress.getByName("localhost").getHostAddress();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            localIp = "";
                        }
                    } catch (UnknownHostException e3) {
                        e3.printStackTrace();
                        loginIP = "";
                        localIp = "";
                    }
                    // Resolution gave nothing usable, so pick one of the fallback servers
                    if (TextUtils.isEmpty(loginIP) || "::1".equals(loginIP) || localIp.equals(loginIP)) {
                        String[] testUrls = new String[]{"203.0.113.11", "203.0.113.11", "203.0.113.12", "203.0.113.13", "203.0.113.14"};
                        Random random = new Random();
                        // nextInt(5) yields 0 to 4, so each index picks one of the listed
                        // addresses.
                        int randomIndex = random.nextInt(testUrls.length);
                        if (randomIndex < 0 || randomIndex >= testUrls.length) {
                            loginIP = testUrls[0];
                        } else {
                            loginIP = testUrls[randomIndex];
                        }
                    }
                }
            } else {
                loginIP = PlayerClient.reginPlatform;
            }
            // An empty user name becomes "android-" followed by the device id, or by the
            // serial-and-IP string from getLoginPlatformName.
            if (TextUtils.isEmpty(userName)) {
                userName = "android-" + PlatformManager.this.getLoginPlatformName();
            }
            if (WorkContext.CONTEXT_APP == 2) {
                // Example: port 0 with no-SSL port 35008 turns SSL off. Port 45008 with no-SSL
                // port 0 turns it on. When both are nonzero, as with the defaults, the current
                // nowSslEnable is kept.
                if (PlayerClient.platformPort == 0 && PlayerClient.platformNoSslPort != 0) {
                    PlatformManager.this.nowSslEnable = false;
                } else if (PlayerClient.platformPort != 0 && PlayerClient.platformNoSslPort == 0) {
                    PlatformManager.this.nowSslEnable = true;
                }
            }
            boolean sslEnable = PlatformManager.this.nowSslEnable;
            PlatformManager.this.loginIP = loginIP;
            // Example: with the defaults and SSL off, loginPort is 35008.
            PlatformManager.this.loginPort = sslEnable ? PlayerClient.platformPort : PlayerClient.platformNoSslPort;
            if (WorkContext.CONTEXT_APP == 2) {
                Context context = BitdogInterface.getInstance().getApplicationContext();
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
                // versionName stays empty if the package lookup throws. SSL is passed to the
                // native call as 1 or 0.
                NativeMediaPlayer.JniAppInit(loginIP, PlatformManager.this.loginPort, userName, versionName, PlatformManager.this.getLoginPlatformName(), sslEnable ? 1 : 0);
            } else {
                NativeMediaPlayer.JniAppInit(loginIP, userName);
            }
            // The saved SSL choice is what isSupportSSLDef reads the next time the singleton is
            // built.
            PlatformManager.this.saveSslStatus(PlatformManager.this.nowSslEnable);
            // Blocks this executor thread for up to LOCK_TIME_OUT. On failure isExecLogin is
            // cleared, so the next task or call retries.
            if (!PlatformManager.this.loginWait()) {
                PlatformManager.this.isExecLogin = false;
                if (PlatformManager.this.handler == null || listener == null) {
                    return;
                }
                // Listener callbacks are posted to the main looper. Without a handler or listener
                // nothing is reported.
                PlatformManager.this.handler.post(new Runnable() {
                    public void run() {
                        listener.loginError();
                    }
                });
            } else if (PlatformManager.this.handler != null && listener != null) {
                PlatformManager.this.handler.post(new Runnable() {
                    public void run() {
                        listener.loginSuccess();
                    }
                });
            }
        }
    }

    /**
     * The class-level lock keeps concurrent first calls from creating two instances.
     */
    public static PlatformManager getInstance() {
        PlatformManager platformManager;
        synchronized (PlatformManager.class) {
            if (instance == null) {
                instance = new PlatformManager();
            }
            platformManager = instance;
        }
        return platformManager;
    }

    /**
     * Registering with NativeHandler is what routes native messages into onHandleMsg and then the
     * handler.
     */
    private PlatformManager() {
        this.playerThreadSingPool = new PlayerThreadSingPool();
        this.handler = new PlatformHandler(Looper.getMainLooper());
        this.nowSslEnable = isSupportSSLDef();
        NativeHandler.getInstance().addHandleMsgListener(this);
    }

    /**
     * Prefers the IMEI, read only above API 25 and only when READ_PHONE_STATE is granted, or the
     * device id on older versions. Any exception leaves the id empty. An empty or "unknown" id
     * falls back to Build.SERIAL + "_ip:" + the host IP, which becomes "..._ip:null" when no
     * address is found.
     */
    private String getLoginPlatformName() {
        TelephonyManager tm = (TelephonyManager) BitdogInterface.getInstance().getApplicationContext().getSystemService("phone");
        String id = "";
        try {
            if (Build.VERSION.SDK_INT > 25) {
                // A result of 0 is PackageManager.PERMISSION_GRANTED.
                if (ContextCompat.checkSelfPermission(BitdogInterface.getInstance().getApplicationContext(), "android.permission.READ_PHONE_STATE") == 0 && tm != null) {
                    id = tm.getImei();
                }
            } else if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(id) && !"unknown".equals(id)) {
            return id;
        }
        return Build.SERIAL + "_ip:" + getHostIP();
    }

    private static String getHostIP() {
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                Enumeration ias = ((NetworkInterface) nis.nextElement()).getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = (InetAddress) ias.nextElement();
                    if (!(ia instanceof Inet6Address)) {
                        String ip = ia.getHostAddress();
                        if (!"127.0.0.1".equals(ip)) {
                            hostIp = ip;
                            // The break leaves only the inner loop, so a later interface with a
                            // suitable address overwrites hostIp, and the last such interface
                            // wins.
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    /**
     * Called by NativeHandler. Message.obtain(msg) copies the message so it can be sent to the
     * main-looper handler.
     */
    public void onHandleMsg(Message msg) {
        if (this.handler != null && msg != null) {
            Handler handler = this.handler;
            handler.sendMessage(Message.obtain(msg));
        }
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    /**
     * Uses the non-local native request.
     */
    public void deviceSettingRequest(final String deviceId, final String param, final DeviceSettingListener listener) {
        deviceSettingRequest(false, deviceId, param, listener);
    }

    /**
     * A null deviceId or param returns without any callback. The channel is read from the param
     * JSON, and missing or invalid JSON keeps "0". The queue key is deviceId + channel, so device
     * "abc" with channel "2" uses "abc2".
     */
    public void deviceSettingRequest(final boolean isLocalePlayer, final String deviceId, final String param, final DeviceSettingListener listener) {
        if (deviceId == null || param == null) {
            return;
        }
        String channel = "0";
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("channel")) {
                channel = jsonObject.optString("channel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.playerThreadSingPool.offerRunnable(deviceId + channel, new WaitRunnable() {
            public void workContent() {
                if (deviceId != null && param != null) {
                    if (isLocalePlayer) {
                        NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(deviceId, param);
                    } else {
                        NativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId, param);
                    }
                }
            }

            // Accepts session_status until a session is set, and set_param or get_param until
            // stream info is set. Any other type is ignored.
            public boolean isShouldMsg(JniResponseBean msg) {
                if (msg == null) {
                    return false;
                }
                String type = msg.getType();
                if ("session_status".equals(type)) {
                    return !isCreateSession();
                } else if ("set_param".equals(type) || "get_param".equals(type)) {
                    if (!isHasStreamInfo()) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }

            // Returns false on every path. A successful session only marks the session and waits
            // for the param reply, while a failed one reports its code. A null message reports -1.
            public boolean runMsgCallback(JniResponseBean msg, int appId) {
                if (msg != null) {
                    KLog.getInstance().d("manager runMsgCallback msg = %s", msg).print();
                    if ("session_status".equals(msg.getType())) {
                        if (msg.getResponseCode() == 0) {
                            setSession();
                            return true;
                        } else if (listener != null) {
                            listener.error(msg.getResponseCode());
                        }
                    } else if ("set_param".equals(msg.getType()) || "get_param".equals(msg.getType())) {
                        setStreamInfo();
                        if (msg.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else if (listener != null) {
                            listener.error(msg.getResponseCode());
                        }
                    }
                } else {
                    error();
                }
                return false;
            }

            public void error() {
                if (listener != null) {
                    listener.error(-1);
                }
            }

            // appId is not used here.
            public boolean runWork(int appId) {
                workContent();
                return true;
            }
        });
    }

    /**
     * Always keys on deviceId + "0", so it shares a queue with channel-0 settings requests for the
     * same device. App mode 2 starts video play into a media image directory. Other modes query
     * the stream state.
     */
    public void testDeviceStatus(final String deviceId, final String param, final boolean isLocale, final DeviceSettingListener listener) {
        if (deviceId == null || param == null) {
            return;
        }
        this.playerThreadSingPool.offerRunnable(deviceId + "0", new WaitRunnable() {
            public void workContent() {
                if (deviceId != null && param != null) {
                    if (WorkContext.CONTEXT_APP == 2) {
                        String imgDir = FileManager.getMediaImgDir(5);
                        File file = new File(imgDir);
                        // The image directory is created when missing, before the native play call
                        // is given its path.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (isLocale) {
                            NativeMediaPlayer.JniLocalVideoPlay(deviceId, "1", param, imgDir);
                        } else {
                            NativeMediaPlayer.JniVideoPlay(deviceId, "1", param, imgDir);
                        }
                    } else if (isLocale) {
                        NativeMediaPlayer.JniGetLocalDeviceStreamStates(deviceId, param);
                    } else {
                        NativeMediaPlayer.JniGetDeviceStreamStates(deviceId, param);
                    }
                }
            }

            public boolean isShouldMsg(JniResponseBean msg) {
                if (msg == null) {
                    return false;
                }
                String type = msg.getType();
                if ("session_status".equals(type)) {
                    return !isCreateSession();
                } else if ("stream_info".equals(type)) {
                    if (!isHasStreamInfo()) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }

            // Unlike deviceSettingRequest, a successful session also calls listener.success here,
            // so one request can report success for session_status and again for stream_info.
            public boolean runMsgCallback(JniResponseBean msg, int appId) {
                if (msg != null) {
                    KLog.getInstance().d("manager runMsgCallback msg = %s", msg).print();
                    if ("session_status".equals(msg.getType())) {
                        if (msg.getResponseCode() == 0) {
                            setSession();
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else if (listener != null) {
                            listener.error(msg.getResponseCode());
                        }
                    } else if ("stream_info".equals(msg.getType())) {
                        setStreamInfo();
                        if (msg.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else if (listener != null) {
                            listener.error(msg.getResponseCode());
                        }
                    }
                } else {
                    error();
                }
                return false;
            }

            public void error() {
                if (listener != null) {
                    listener.error(-1);
                }
            }

            public boolean runWork(int appId) {
                // For appId 0 any existing session for the device is deleted before the work
                // starts.
                if (appId == 0) {
                    NativeMediaPlayer.JniDeleteDevSession(deviceId);
                }
                workContent();
                return true;
            }
        });
    }

    private boolean isSupportSSLDef() {
        // A missing key reads as SSL_UNABLE, which gives false.
        return SSL_ENABLE.equals(StringCache.getInstance().queryCache(SSL_KEY, SSL_UNABLE));
    }

    public boolean isSupportSSL() {
        return this.nowSslEnable;
    }

    /**
     * Returns true only when the value changes. It then leaves the platform, re-initialises the
     * JNI class and issues exec 1003 with the user name in JSON, where null is sent as "". The
     * same value does nothing and returns false.
     */
    public boolean setSslEnable(boolean isSetSslEnable, String userName) {
        boolean isReLogin = false;
        boolean tempSslEnable = this.nowSslEnable;
        this.nowSslEnable = isSetSslEnable;
        if (tempSslEnable != isSetSslEnable) {
            isReLogin = true;
        }
        if (isReLogin) {
            exitPlatform();
            NativeMediaPlayer.JniInitClassToJni();
            if (userName == null) {
                userName = "";
            }
            BitdogInterface.getInstance().exec(1003, String.format("{\"user_name\":\"%s\",\"local_ip\":\"\",\"need_return\":0}", new Object[]{userName}), 1);
        }
        return isReLogin;
    }

    private void saveSslStatus(boolean sslEnable) {
        StringCache.getInstance().addCache(SSL_KEY, sslEnable ? SSL_ENABLE : SSL_UNABLE);
    }

    /**
     * Logs in to the platform at the given address: the TCP port comes before the HTTP port.
     */
    public void checkLoginPlatform(String ip, int tcpPort, int port, LoginPlatformListener listener) {
        // Sets the PlayerClient statics and delegates. tcpPort becomes the non-SSL port and port
        // becomes the SSL port. A non-empty ip makes LoginTask use it directly.
        PlayerClient.reginPlatform = ip;
        PlayerClient.platformNoSslPort = tcpPort;
        PlayerClient.platformPort = port;
        checkLoginPlatform(listener);
    }

    public void checkLoginPlatform(final LoginPlatformListener listener) {
        // Only a finished login is reported as success at once. Otherwise a task is queued behind
        // any login still running.
        if (this.isLogin) {
            if (listener != null) {
                listener.loginSuccess();
            }
        } else {
            this.executorService.execute(new LoginTask(listener));
        }
    }

    /**
     * url is parsed as JSON only to find the channel for the queue key. Any non-null message is
     * accepted.
     */
    public void devicePushImageRequest(final String deviceId, final String url, final DeviceSettingListener listener) {
        if (deviceId == null || url == null) {
            return;
        }
        String channel = "0";
        try {
            JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("channel")) {
                channel = jsonObject.optString("channel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.playerThreadSingPool.offerRunnable(deviceId + channel, new WaitRunnable() {
            public void workContent() {
                NativeMediaPlayer.JniUploadFaceLibReq(deviceId, url);
            }

            public boolean isShouldMsg(JniResponseBean msg) {
                if (msg != null) {
                    return true;
                }
                return false;
            }

            public boolean runMsgCallback(JniResponseBean msg, int appId) {
                if (msg != null) {
                    KLog.getInstance().d("manager runMsgCallback msg = %s", msg).print();
                    // A cmd_upload_face_lib reply reports success or its code. Any other reply
                    // type is reported as an error with its own code.
                    if ("cmd_upload_face_lib".equals(msg.getType())) {
                        setStreamInfo();
                        if (msg.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else if (listener != null) {
                            listener.error(msg.getResponseCode());
                        }
                    } else if (listener != null) {
                        listener.error(msg.getResponseCode());
                    }
                } else {
                    error();
                }
                return false;
            }

            public void error() {
                if (listener != null) {
                    listener.error(-1);
                }
            }

            public boolean runWork(int appId) {
                workContent();
                return true;
            }
        });
    }

    /**
     * Clears both flags so the next checkLoginPlatform starts a fresh attempt. It does not notify
     * the monitor, so a running loginWait continues until its timeout.
     */
    public void exitPlatform() {
        NativeMediaPlayer.JniAppExit();
        NativeMediaPlayer.JniAppClassExist();
        this.isLogin = false;
        this.isExecLogin = false;
    }

    /**
     * notify wakes one waiter. Only a LoginTask inside loginWait waits on this monitor, and there
     * is at most one because the executor is single-threaded.
     */
    private void expanLock() {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    /**
     * Waits in slices and recomputes the time left after each wake. Example: woken after 5000 ms
     * without a login, it waits 15000 ms more. It returns true once isLogin is seen, and false
     * after 20000 ms in total or on interrupt.
     */
    private boolean loginWait() {
        try {
            long startTime = System.currentTimeMillis();
            long outTime = LOCK_TIME_OUT;
            while (true) {
                synchronized (this.lock) {
                    this.lock.wait(outTime);
                }
                if (this.isLogin) {
                    return true;
                }
                long waitTime = System.currentTimeMillis() - startTime;
                if (waitTime >= LOCK_TIME_OUT) {
                    return false;
                }
                outTime = LOCK_TIME_OUT - waitTime;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called on the main looper by LoginTask, but directly on the caller's thread when
     * checkLoginPlatform finds a finished login.
     */
    public interface LoginPlatformListener {
        void loginError();

        void loginSuccess();
    }

    /**
     * error gets -1 when no response arrived, and otherwise the response code.
     */
    public interface DeviceSettingListener {
        void error(int code);

        void success(JniResponseBean bean);
    }
}
