/*
 * Process-wide, main-thread message hub for the native player: a lazily created singleton whose
 * Handler is handed to NativeMediaPlayer when the singleton is built. Native answers therefore
 * reach handleMessage on the main thread and are fanned out to every listener. notifyMessage feeds
 * the same listeners directly on the caller's thread, skipping the message queue. A registered
 * listener is held by the singleton until it is removed.
 */
package com.fenlenia.lsplat.btv.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one Handler, on the main Looper, that the native player answers to. Every message it gets is
 * handed to each registered NativeMsgListener until that listener is removed. The native side sends
 * its answers only to the Handler given to the last {@code new NativeMediaPlayer(handler)}, so the
 * player is bound to this Handler when the instance is created.
 */
public class NativeHandler {

    /** Receives every native message (and every message passed to notifyMessage). */
    public interface NativeMsgListener {
        void onHandleMsg(Message msg);
    }

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NativeHandler instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners (itself included) while a message
     * is being handed out, from any thread.
     */
    private final List<NativeMsgListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler handler;

    private NativeHandler() {
        // Bound to the main Looper, so listeners get native messages on the UI thread no matter
        // which thread first called getInstance.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
        // The created player is not kept; it is built only so its constructor binds the native
        // side to this Handler.
        new NativeMediaPlayer(handler);
    }

    public static NativeHandler getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // makes sure two racing threads create only one instance.
        if (instance == null) {
            synchronized (NativeHandler.class) {
                if (instance == null) {
                    instance = new NativeHandler();
                }
            }
        }
        return instance;
    }

    /** The main-thread Handler to give to views and renderers that report to the native side. */
    public Handler getHandler() {
        return handler;
    }

    /** Adding a listener that is already registered does nothing, so it is told once per message. */
    public void addHandleMsgListener(NativeMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeHandleMsgListener(NativeMsgListener listener) {
        if (listener != null) {
            // Removing a listener that is not registered leaves the list unchanged.
            listeners.remove(listener);
        }
    }

    /**
     * Hands an app message (close and talk codes such as 40424, 40425, 40426) to every listener at
     * once, on the calling thread, so it is handled before the caller goes on.
     */
    public void notifyMessage(Message msg) {
        // Unlike messages sent through the Handler, this runs synchronously on the calling thread,
        // which is not the main thread unless the caller is on it.
        dispatch(msg);
    }

    private void dispatch(Message msg) {
        if (msg == null) {
            return;
        }
        // The loop runs over a snapshot, so a listener added during dispatch first hears the next
        // message, and one removed during dispatch still hears this one.
        for (NativeMsgListener listener : listeners) {
            listener.onHandleMsg(msg);
        }
    }
}
