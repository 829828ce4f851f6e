/*
 * Starts APK downloads through the system DownloadManager, tracks each one by the id that
 * DownloadManager returns, and reports state changes on the EventBus. startDownloading enqueues a
 * request and stores the DownloadInfo in downMap under that id. A ContentObserver on the downloads
 * provider then fires on row changes, finds the id in downMap, reads status and progress through
 * queryDownloadStatusById, updates the DownloadInfo and posts it. Pausing and resuming write the
 * status column of the provider row directly. The single instance registers its observer when it
 * is first created and keeps it until onDestroy.
 */
package com.fenlenia.lsplat.bitdog.downloaded;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <p/>
 * 系统自带下载 帮助类
 */

public class DownloadHelper {


    private final static String TAG = DownloadHelper.class.getSimpleName();
    private DownloadManager mDownloadManager;
    private Context mApplicationContext;

    /**
     * Parent URI of this app's download rows; the observer watches everything under it, and
     * pauseOrContinueDownloading appends an id to it to address one row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Downloads started here, keyed by DownloadManager id. Only ids in this map get progress
     * updates or EventBus posts, and this class only adds entries, never removes them.
     */
    private Map<Long, DownloadInfo> downMap = new HashMap<>();

    private DownloadHelper() {
        mApplicationContext = BitdogInterface.getInstance().getApplicationContext();
        mDownloadManager = (DownloadManager) mApplicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver();
    }

    /**
     * Holder idiom: sInstance is built on the first getInstance call under the JVM's
     * class-initialisation lock, so the constructor, and the observer registration inside it, runs
     * once.
     */
    private static class Holder {
        private static final DownloadHelper sInstance = new DownloadHelper();
    }


    public static DownloadHelper getInstance() {
        return Holder.sInstance;
    }

    public void onDestroy() {
        unRegisterReceiver();
    }

    /**
     * 开始下载
     *
     * @param info
     * @return id
     */
    public long startDownloading(DownloadInfo info) {
        Uri uri = Uri.parse(info.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The title is the file name up to its first '&', e.g. "app.apk&v=2" gives "app.apk"; a
        // name without '&' is used whole.
        request.setTitle(info.getFileName().split("&")[0]);
        request.setDestinationUri(Uri.fromFile(new File(info.getFilePath(), info.getFileName())));
        request.setMimeType("application/vnd.android.package-archive");

        // enqueue returns the id used by queries, removal and observer callbacks; storing it in
        // info and downMap is what lets later status changes find this DownloadInfo.
        long id = mDownloadManager.enqueue(request);
        info.setDownloadId(id);
        downMap.put(id, info);
        return id;
    }

    /**
     * 通过ID查询下载状态
     *
     * @param downloadId
     * @return 下载状态，查询不到时为 -1
     */
    public int queryDownloadStatusById(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        int status = -1;

        try {
            cursor = mDownloadManager.query(query);

            // With no row for the id, status stays -1 and progress is left untouched.
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int process = 0;
                // A total of -1 means the size is unknown, and any received bytes then count as
                // 100%. Otherwise progress is bytes*100/total in long arithmetic, e.g. 512 of 2048
                // bytes gives 51200/2048 = 25.
                if (totalBytes == -1 && bytesSoFar > 0) {
                    process = 100;
                } else {
                    process = (int) (bytesSoFar * 100 / totalBytes);
                }
                // status is already assigned here, so if the map lookup or the division above
                // throws, the catch below still lets the status that was read be returned.
                downMap.get(downloadId).setProgress(process);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return status;
    }

    /**
     * 暂停或者继续下载
     *
     * @param downloadId
     */
    public void pauseOrContinueDownloading(long downloadId) {
        // Only RUNNING or PAUSED rows are toggled; pending, finished, failed or unknown (-1) ids
        // are left alone.
        int status = queryDownloadStatusById(downloadId);
        if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_RUNNING) {
            try {
                boolean isPause = status == DownloadManager.STATUS_RUNNING;
                // The update URI is the downloads content URI with the id appended.
                Uri uri = ContentUris.withAppendedId(CONTENT_URI, downloadId);
                ContentValues contentValues = new ContentValues();
                // 193: 由应用暂停，192: 运行中
                contentValues.put(DownloadManager.COLUMN_STATUS, isPause ? 193 : 192);
                mApplicationContext.getContentResolver().update(uri, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过ID取消下载
     *
     * @param downloadId
     */
    public void cancelDownload(long downloadId) {
        mDownloadManager.remove(downloadId);
    }


    /**
     * The Handler is created on the thread that first calls getInstance, so onChange runs on that
     * thread's looper. A change to a single download row arrives with its id as the last path
     * segment.
     */
    private ContentObserver mDownloadObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            long id = -1L;
            try {
                // parseId returns -1 or throws when the URI does not end in a numeric id, e.g. a
                // change reported on the parent URI; both cases reach the early return below.
                id = ContentUris.parseId(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (-1L == id) {
                return;
            }
            DownloadInfo downInfo = downMap.get(id);
            if (downInfo == null) {
                return;
            }
            // The query also refreshes downInfo's progress before it is posted.
            switch (queryDownloadStatusById(id)) {
                case DownloadManager.STATUS_PAUSED:
                    EventBus.getDefault().post(downInfo);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 1: 下载完成
                    downInfo.setStatusDownload(1);
                    EventBus.getDefault().post(downInfo);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    // 0: 下载中
                    downInfo.setStatusDownload(0);
                    EventBus.getDefault().post(downInfo);
                    break;
                // A failed download is reported first and then removed from DownloadManager.
                case DownloadManager.STATUS_FAILED:
                    // 2: 下载失败
                    downInfo.setStatusDownload(2);
                    EventBus.getDefault().post(downInfo);
                    cancelDownload(id);
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
            }
        }
    };


    /**
     * Registers a content observer, not a broadcast receiver; true makes it fire for every id
     * under CONTENT_URI.
     */
    private void registerReceiver() {
        mApplicationContext.getContentResolver().registerContentObserver(CONTENT_URI,
                true,
                mDownloadObserver);
    }

    private void unRegisterReceiver() {
        mApplicationContext.getContentResolver().unregisterContentObserver(mDownloadObserver);
    }
}
