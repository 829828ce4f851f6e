/* Stand-in for the Aliyun IoT SDK's IoTAPIClient (not served by any registry): sends API calls to a
 * stand-in cloud kept in memory (CloudApi over CloudState) instead of the network. Calls are
 * answered one at a time in the order sent, on a background thread; each callback then runs on a
 * pooled background thread, so a callback that waits for another call cannot block the cloud.
 * Callers post to the UI thread themselves, as they must with the real client. */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class IoTAPIClient {

    private static final ExecutorService CLOUD = Executors.newSingleThreadExecutor(daemon("IoTAPIClient-cloud"));
    private static final ExecutorService CALLBACKS = Executors.newCachedThreadPool(daemon("IoTAPIClient-callback"));

    IoTAPIClient() {
    }

    public void send(final IoTRequest request, final IoTCallback callback) {
        CLOUD.execute(new Runnable() {
            @Override
            public void run() {
                if (request == null) {
                    deliverFailure(null, callback, new IllegalArgumentException("request is null"));
                    return;
                }
                CloudApi.Reply reply = CloudApi.handle(request.getPath(), request.getParams());
                final IoTResponse response = new IoTResponse(request.getId(), reply.code, reply.data, reply.message);
                if (callback != null) {
                    CALLBACKS.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(request, response);
                        }
                    });
                }
            }
        });
    }

    private static void deliverFailure(final IoTRequest request, final IoTCallback callback, final Exception e) {
        if (callback != null) {
            CALLBACKS.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(request, e);
                }
            });
        }
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
