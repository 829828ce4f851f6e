/*
 * Starts the native media player and then logs in to a cloud platform on an IO thread, using a
 * server address that comes from a cached copy or from an HTTP request. init prepares the native
 * layer and posts loginCloudPlatform. loginCloudPlatform gets a JSON address from requestLocalIP
 * and hands the IP, TCP port and port to PlatformManager.checkLoginPlatform. requestLocalIP
 * returns the cached address at once when all three cached values are usable, and refreshes them
 * later through getServerIP. Otherwise it waits on getServerIP. getServerIP writes every field it
 * receives into StringCache, so the next run can take the cached path.
 */
package com.fenlenia.lsplat;

import android.text.TextUtils;

import com.pellarel.player.PlatformManager;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONException;
import org.json.JSONObject;

class BtvInit implements Iinit{
    /**
     * Serves as both the JSON field read from the response's data object and the StringCache key
     * it is saved under.
     */
    private final static String Repoat_key = "videoRecordUrl";
    private final static String REQUEST_SERVICE_IP = " https://www.vendor.example/common/account/getUserServerIP";
    /**
     * These three cache keys hold strings, so ports are saved as decimal text and parsed back with
     * Integer.valueOf in requestLocalIP.
     */
    private final static String ServerIP_KEY = "http_req_server_ip";
    private final static String ServerPort_KEY = "http_req_server_port";
    private final static String ServerTcpPort_KEY = "http_req_server_tcp_port";
    @Override
    public void init() {
        NativeMediaPlayer.JniInitClassToJni();
        // Passes the Java log switch to the native side, with 1 turning debug logging on and 0
        // turning it off.
        if (HSLog.enable()){
            NativeMediaPlayer.JniEnableDebugLog(1);
        }else {
            NativeMediaPlayer.JniEnableDebugLog(0);
        }
        // 1: IO thread
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loginCloudPlatform();
            }
        }, 1);
    }

    private void loginCloudPlatform(){
        // Both sources give a JSON object with the same three keys; an empty string means neither
        // the cache nor the server had a usable IP.
        String ipStr = requestLocalIP();
        if (!TextUtils.isEmpty(ipStr)){
            try {
                JSONObject obj = new JSONObject(ipStr);
                // optString and optInt return "" and 0 for missing keys, so a partial object still
                // reaches checkLoginPlatform instead of throwing.
                String serverIp =  obj.optString("user_server_ip");
                int port = obj.optInt("user_server_port");
                int tcpPort = obj.optInt("tcp_user_server_port");
                // The TCP port is passed before the HTTP port, which is the reverse of the order
                // the fields are read.
                PlatformManager.getInstance().checkLoginPlatform(
                        serverIp,
                        tcpPort,
                        port,
                        new PlatformManager.LoginPlatformListener(){
                            @Override
                            public void loginSuccess() {
                                HSLog.e("Btv Init loginCloudPlatform loginSuccess");
                            }
                            @Override
                            public void loginError() {
                                HSLog.e("Btv Init loginCloudPlatform loginError");
                            }
                        });
            } catch (Exception e) {
                // A parse failure is only logged; no retry is scheduled.
                HSLog.e("Btv Init loginCloudPlatform requestLocalIP result parse error = "+e);
            }
        }else {
            HSLog.e("Btv Init loginCloudPlatform requestLocalIP result is empty");
        }
    }

    public String requestLocalIP(){
        boolean request_local_ip = false;
        JSONObject jsonObject = new JSONObject();
        String serverIP = StringCache.getInstance().queryCache(ServerIP_KEY,"");
        // The "0" defaults make the check below fail when nothing has been cached yet. A
        // non-numeric cached port makes Integer.valueOf throw, and the catch then takes the
        // network path.
        String serverPort = StringCache.getInstance().queryCache(ServerPort_KEY,"0");
        String serverTcpPort = StringCache.getInstance().queryCache(ServerTcpPort_KEY,"0");
        try {
            int port = Integer.valueOf(serverPort);
            int tcpPort = Integer.valueOf(serverTcpPort);
            // For example, a cached IP with port "8080" but TCP port "0" fails this test, so the
            // call falls through to a synchronous getServerIP.
            if (!TextUtils.isEmpty(serverIP) && port != 0 && tcpPort !=0){
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_server_ip",serverIP);
                    jsonObject.put("user_server_port", port);
                    jsonObject.put("tcp_user_server_port", tcpPort);
                }catch (Exception e){}
                request_local_ip = true;
            }
        }catch (Exception e){
            request_local_ip = false;
        }
        HSLog.d("requestLocalIP request local ip needThread = "+request_local_ip);
        // When the cache is used, the background refresh only rewrites StringCache, so its values
        // take effect the next time requestLocalIP runs.
        if(request_local_ip){
            // Cached address is used now; refresh it in the background
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    getServerIP();
                }
            }, 1);
            return jsonObject.toString();
        }else {
            // On this path the caller waits for the HTTP response.
            return getServerIP();
        }
    }

    /**
     * Expects a response of the form {"data": {...}} and returns the data object as text only when
     * it holds a non-empty user_server_ip, else "".
     */
    private String getServerIP(){
        String result = new HttpHelper().postString(REQUEST_SERVICE_IP);
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            try {
                HSLog.d(" request local ip result = "+result);
                JSONObject json = new JSONObject(result);
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    String videoRecordUrl = dataJson.optString(Repoat_key);
                    String serverIP = dataJson.optString("user_server_ip");
                    int serverPort = dataJson.optInt("user_server_port");
                    int serverTcpPort = dataJson.optInt("tcp_user_server_port");
                    // The cache is written before the IP check. An empty IP stored here makes the
                    // next requestLocalIP fail its cache test and go to the network again.
                    StringCache.getInstance().addCache(Repoat_key,videoRecordUrl);
                    StringCache.getInstance().addCache(ServerIP_KEY,serverIP);
                    StringCache.getInstance().addCache(ServerPort_KEY,serverPort+"");
                    StringCache.getInstance().addCache(ServerTcpPort_KEY,serverTcpPort+"");
                    if (!TextUtils.isEmpty(serverIP)){
                        return dataJson.toString();
                    }
                }
            } catch (JSONException e) {
            }
        }
        // Reached for an empty response, a missing data object, an empty IP or a JSONException.
        return "";
    }
}
