/*
 * Wraps one integer code, given at construction, as an event payload; the field stays public and
 * can be changed afterwards.
 */
package com.pellarel.player.bean;

public class CallMessageEvent {
    public int code =-1;

    public CallMessageEvent(int code) {
        this.code = code;
    }
}
