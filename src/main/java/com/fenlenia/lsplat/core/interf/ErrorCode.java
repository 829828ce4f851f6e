/*
 * Integer result codes for the player core: zero means success, and each failure has its own value
 * from 10001 upward.
 */
package com.fenlenia.lsplat.core.interf;

public interface ErrorCode {
    int SUCCESS = 0;
    int UNKNOWN_ERROR = 10001;
    int DEVICE_OFF_LINE = 10015;
    int DEVICE_ACCOUNT_PASSWORD_ERROR = 10016;

    int IOT_LOGIN_ERROR = 10017;

    int LOGIN_STATUS_ERROR = 10018;

    int NO_CHOOSE_COUNTRY_UI = 10019;


    int NO_FOUND_IOT_DEVICE = 10020;

    int NOT_SUPPORT = 10021;
    int PLAYBACK_VIDEO_EMPTY = 10022;

    int PLAY_DECODE_ERROR = 10023;

}
