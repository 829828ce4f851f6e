/* Stand-in for the Aliyun Link SDK's PersistentEventDispatcher (not served by any registry): hands
 * messages that arrive on the persistent channel to the registered push listeners, on the main
 * thread or on a background thread as each registration asks. */
package com.aliyun.alink.linksdk.channel.core.persistent.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersistentEventDispatcher {

    private static final PersistentEventDispatcher INSTANCE = new PersistentEventDispatcher();

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PersistentEventDispatcher");
        thread.setDaemon(true);
        return thread;
    });
    private Handler mainHandler;

    private PersistentEventDispatcher() {
    }

    public static PersistentEventDispatcher getInstance() {
        return INSTANCE;
    }

    /** Registers a listener once; registering it again only updates the thread choice. */
    public void registerOnPushListener(IOnPushListener listener, boolean onMainThread) {
        if (listener == null) {
            return;
        }
        registrations.removeIf(registration -> registration.listener == listener);
        registrations.add(new Registration(listener, onMainThread));
    }

    /** Delivers one pushed message to every listener whose shouldHandle accepts the topic. */
    public void dispatch(final String topic, final byte[] payload) {
        for (final Registration registration : registrations) {
            Runnable delivery = () -> {
                if (registration.listener.shouldHandle(topic)) {
                    registration.listener.onCommand(topic, payload == null ? new byte[0] : payload.clone());
                }
            };
            if (registration.onMainThread) {
                mainHandler().post(delivery);
            } else {
                background.execute(delivery);
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static final class Registration {
        final IOnPushListener listener;
        final boolean onMainThread;

        Registration(IOnPushListener listener, boolean onMainThread) {
            this.listener = listener;
            this.onMainThread = onMainThread;
        }
    }
}
