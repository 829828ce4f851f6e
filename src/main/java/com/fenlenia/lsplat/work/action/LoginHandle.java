/*
 * Keeps one process-wide bit mask of login results for the web, Ali and SDK channels, plus a
 * region-switch flag, and pushes the whole mask to registered listeners. updateStatus is the main
 * writer: under the shared lock it clears the opposite OK/ERR bit of the same channel, ORs in the
 * new bit and notifies. Listeners get the raw int and test bits themselves, as the is/hasResult
 * helpers here do. exited resets the mask but keeps SDK success, then asks LoginBusiness to log
 * out.
 */
package com.fenlenia.lsplat.work.action;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆处理类
 */
public class LoginHandle {
    /**
     * 网页登陆成功
     */
    public static final int WEB_LOGIN_OK = 1 << 0;
    /**
     * 网页登陆失败
     */
    public static final int WEB_LOGIN_ERR = 1 << 1;
    /**
     * 阿里登陆成功
     */
    public static final int AL_LOGIN_OK = 1 << 2;
    /**
     * 阿里登陆失败
     */
    public static final int AL_LOGIN_ERR = 1 << 3;
    /**
     * sdk登陆成功
     */
    public static final int SDK_LOGIN_OK = 1 << 4;
    /**
     * sdk登陆失败
     */
    public static final int SDK_LOGIN_ERR = 1 << 5;
    /**
     * 切换地区
     */
    public static final int SETTING_COUNTRY = 1 << 6;

    /**
     * Monitor shared by updateStatus, notifyStatus and the listener add/remove methods; exited and
     * the country methods write currentStatus without taking it.
     */
    private static final Object lock = new Object();

    private static final LoginHandle ourInstance = new LoginHandle();

    /**
     * Bit mask of the constants above, 0 meaning no result yet; for example web OK plus SDK OK
     * gives 1 | 16 = 17.
     */
    private int currentStatus = 0;
    private String aliCode;
    private String aliCountry;

    private List<LoginStatusChangeListener> loginStatusChangeListeners = new ArrayList<>();

    private LoginHandle() {
    }

    public static LoginHandle getInstance() {
        return ourInstance;
    }

    /**
     * 退出登陆，仅保留sdk登陆成功状态
     */
    public void exited() {
        // Every bit except SDK success is dropped, including error bits and SETTING_COUNTRY; for
        // example 85 (web OK, Ali OK, SDK OK, SETTING_COUNTRY) becomes 16. No listener is notified
        // here.
        if ((currentStatus & SDK_LOGIN_OK) != 0) {
            currentStatus = SDK_LOGIN_OK;
        } else {
            currentStatus = 0;
        }

        // Both callbacks are empty, so the outcome of the remote logout never changes the mask.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLogoutFailed(int i, String s) {

            }
        });
    }

    /**
     * 阿里授权码
     */
    public String getAliCode() {
        return this.aliCode;
    }

    public void setAliCode(String code) {
        aliCode = code;
    }

    public String getAliCountry() {
        return this.aliCountry;
    }

    public void setAliCountry(String country) {
        this.aliCountry = country;
    }

    /**
     * 跟新登陆状态
     *
     * @param status 标识样式
     */
    public void updateStatus(int status) {
        // preStatus is the opposite bit of the same channel; for SETTING_COUNTRY or any value
        // without a case it stays 0 and the value is only ORed in.
        int preStatus = 0;
        switch (status) {
            case WEB_LOGIN_OK:
                preStatus = WEB_LOGIN_ERR;
                break;
            case WEB_LOGIN_ERR:
                preStatus = WEB_LOGIN_OK;
                break;
            case AL_LOGIN_OK:
                preStatus = AL_LOGIN_ERR;
                break;
            case AL_LOGIN_ERR:
                preStatus = AL_LOGIN_OK;
                break;
            case SDK_LOGIN_ERR:
                preStatus = SDK_LOGIN_OK;
                break;
            case SDK_LOGIN_OK:
                preStatus = SDK_LOGIN_ERR;
                break;
        }

        synchronized (lock) {
            // Example: mask 5 (web OK, Ali OK) with status WEB_LOGIN_ERR gives preStatus 1, so bit
            // 1 and SETTING_COUNTRY are cleared, leaving 4, then 2 is ORed in for 6.
            if (preStatus > 0 && (currentStatus & preStatus) != 0) {
                currentStatus &= (~preStatus);
                if (preStatus == WEB_LOGIN_OK) {
                    // 网页登陆成功状态被清除时，同时清除切换地区标志位
                    currentStatus &= ~SETTING_COUNTRY;

                }
            }
            currentStatus |= status;
            // Listeners run while this thread still holds the lock; Java monitors are reentrant,
            // so notifyStatus and add/remove calls from a listener proceed, while other threads
            // wait.
            notifyStatus();
        }
    }

    public boolean isWebLogin() {
        return (currentStatus & WEB_LOGIN_OK) != 0;
    }

    public boolean isAliLogin() {
        return (currentStatus & AL_LOGIN_OK) != 0;
    }

    /**
     * True once either bit of the channel is set, whichever way the login ended.
     */
    public boolean webHasResult() {
        return (currentStatus & WEB_LOGIN_OK) != 0
                || (currentStatus & WEB_LOGIN_ERR) != 0;
    }

    public boolean aliHasResult() {
        return (currentStatus & AL_LOGIN_OK) != 0
                || (currentStatus & AL_LOGIN_ERR) != 0;
    }

    public boolean sdkHasResult() {
        return (currentStatus & SDK_LOGIN_OK) != 0
                || (currentStatus & SDK_LOGIN_ERR) != 0;
    }

    /**
     * 根据地区设置或清除切换地区标志位
     *
     * @param license 地区
     */
    public void countryStatusOnly(String license) {
        // Same body as countryStatus; neither notifies listeners, so a change shows only on the
        // next notification or read.
        if (!TextUtils.isEmpty(license)) {
            currentStatus |= SETTING_COUNTRY;
        } else {
            currentStatus &= ~SETTING_COUNTRY;
        }
    }

    /**
     * 根据地区设置或清除切换地区标志位
     *
     * @param license 地区
     */
    public void countryStatus(String license) {
        if (!TextUtils.isEmpty(license)) {
            currentStatus |= SETTING_COUNTRY;
        } else {
            currentStatus &= ~SETTING_COUNTRY;
        }
    }

    /**
     * 是否需要选择地区
     *
     * @return 始终为 false
     */
    public boolean isNeedToChooseCountry() {
        return false;
    }

    /**
     * Callers other than updateStatus run this without lock. An exception from one listener is
     * logged and delivery continues to the rest.
     */
    private void notifyStatus() {
        List<LoginStatusChangeListener> snapshot;
        synchronized (lock) {
            // Iterating a copy lets a listener add or remove listeners during delivery without a
            // ConcurrentModificationException on the live list.
            snapshot = new ArrayList<>(loginStatusChangeListeners);
        }
        for (LoginStatusChangeListener loginStatusChangeListener : snapshot) {
            try {
                // currentStatus is read again for each listener, so a write between calls can hand
                // listeners different values.
                loginStatusChangeListener.loginStatus(currentStatus);
            } catch (Exception e) {
                Log.e("LoginHandle", "loginStatus listener failed", e);
            }
        }
    }

    public void addLoginStatusListener(LoginStatusChangeListener loginStatusChangeListener) {
        // Null is ignored; duplicates are kept, so a listener added twice is called twice per
        // notification.
        if (loginStatusChangeListener != null) {
            try {
                synchronized (lock) {
                    loginStatusChangeListeners.add(loginStatusChangeListener);
                }
            } catch (Exception e) {

            }
        }
    }

    public void rmLoginStatusListener(LoginStatusChangeListener loginStatusChangeListener) {
        if (loginStatusChangeListener != null) {
            try {
                synchronized (lock) {
                    // List.remove drops only the first matching entry, so one call undoes one add.
                    loginStatusChangeListeners.remove(loginStatusChangeListener);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the current mask to all listeners without changing it, such as for a newly added
     * listener.
     */
    public void queryStatus() {
        notifyStatus();
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public interface LoginStatusChangeListener {
        /**
         * 登陆状态变化回调
         *
         * @param currentStatus 标识样式
         */
        void loginStatus(int currentStatus);
    }
}
