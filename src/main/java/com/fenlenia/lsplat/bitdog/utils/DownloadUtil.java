/*
 * Runs each download on OkHttp's own threads and reports on EventBus. downloadFile registers the
 * call under its file name, posts the start and enqueues the call. onResponse streams the body
 * through save into the temporary file, and both callbacks end in finish, which clears the entry
 * and posts the result. The calls map is the shared state: it allows one download per name and
 * lets cancelDownloadFile reach a running call.
 */
package com.fenlenia.lsplat.bitdog.utils;

import com.fenlenia.lsplat.bitdog.downloaded.DownloadInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP into a folder, several at a time, keyed by file name. Each change is
 * posted on EventBus as the download's DownloadInfo: status 0 with the percentage while it runs,
 * 1 with 100 when the file is complete, 2 when it failed. The file is written under a temporary
 * name and gets its own name only when complete, so a file found under its name is whole.
 */
public class DownloadUtil {

    private static final String PART = ".part";
    /**
     * One shared instance comes from initDownloadUtil, so the map of calls is the same for every
     * caller.
     */
    private static DownloadUtil instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    private DownloadUtil() {
    }

    public static synchronized DownloadUtil initDownloadUtil() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /**
     * Starts downloading url to dirPath/fileName, unless that file name is already downloading.
     *
     * @return the DownloadInfo that the progress posts carry
     */
    public DownloadInfo downloadFile(String url, String dirPath, final String fileName) {
        final DownloadInfo info = new DownloadInfo(url, dirPath, fileName);
        // A name that is already downloading starts nothing and posts nothing, and the info
        // returned is a new object.
        if (calls.containsKey(fileName)) {
            return info;
        }
        final File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Call call;
        try {
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            // not an http(s) address
            fail(info);
            return info;
        }
        // The call is registered before it is enqueued, so a cancel can find it even before it
        // starts.
        calls.put(fileName, call);
        info.setStatusDownload(DownloadInfo.STATUS_DOWNLOADING);
        EventBus.getDefault().post(info);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(info, call, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try {
                    // An error status or a missing body counts as a failure without writing the
                    // file.
                    ok = response.isSuccessful() && save(response.body(), new File(dir, fileName), info, call);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection on every path.
                    response.close();
                }
                finish(info, call, ok);
            }
        });
        return info;
    }

    /** Stops the download of that file name, if one runs, and removes its partial file. */
    public void cancelDownloadFile(String fileName) {
        // The call leaves the map first. finish later sees the cancel, posts nothing, and deletes
        // the partial file unless a new download of the same name has started.
        Call call = calls.remove(fileName);
        if (call != null) {
            call.cancel();
        }
    }

    private boolean save(ResponseBody body, File target, DownloadInfo info, Call call) throws IOException {
        if (body == null) {
            return false;
        }
        File part = new File(target.getPath() + PART);
        // This is -1 when the length is unknown, and then no progress is posted and the size is
        // not checked.
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                // The cancel is checked on each chunk of up to 16 KB, so it stops the writing
                // within one chunk.
                if (call.isCanceled()) {
                    break;
                }
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // For example, 1,000,000 of 2,000,000 bytes gives 50, and a post goes out only
                    // when the whole percent changes.
                    int percent = (int) (done * 100 / total);
                    // 100 is posted only once the file is in place.
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        info.setProgress(percent);
                        EventBus.getDefault().post(info);
                    }
                }
            }
        }
        if (call.isCanceled()) {
            return false;
        }
        if (call.isCanceled() || (total > 0 && done != total)) {
            part.delete();
            return false;
        }
        // A failed rename counts as a failed download.
        return part.renameTo(target);
    }

    private void finish(DownloadInfo info, Call call, boolean ok) {
        String name = info.getFileName();
        // The entry is removed only if it is still this call, so a newer download under the same
        // name keeps its entry.
        if (calls.get(name) == call) {
            calls.remove(name);
        }
        if (call.isCanceled()) {
            // The partial file is deleted only when no other download of this name is running,
            // since that one writes to the same path.
            if (!calls.containsKey(name)) {
                new File(info.getFilePath(), name + PART).delete();
            }
            return;
        }
        if (ok) {
            info.setProgress(100);
            info.setStatusDownload(DownloadInfo.STATUS_DONE);
            EventBus.getDefault().post(info);
        } else {
            new File(info.getFilePath(), name + PART).delete();
            fail(info);
        }
    }

    private void fail(DownloadInfo info) {
        info.setStatusDownload(DownloadInfo.STATUS_FAILED);
        EventBus.getDefault().post(info);
    }
}
