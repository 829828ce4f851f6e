/*
 * Lists a device's recorded video files for a chosen day and lets the user back one up. The device
 * comes in as an EqupInfo extra and is wrapped as the single entry of mResources. On each resume
 * or date change, refershData closes playback and, after a delay, hands mResources to the VRView.
 * The view answers through playbackAllTime with the file list, which fills the adapter. A download
 * tap asks for storage permission first; doAction then opens the popup, and backUpFile(0) closes
 * it once the view reports the backup done.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.TimeUtil;
import com.common.appview.pop.DownloadPopup;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.VideoBackupAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.MyDatePickerDialog;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.PlayerManager;
import com.player.view.PlayerView;
import com.player.view.VRView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VideoBackupActivity extends BaseActivity implements View.OnClickListener, PlayerView.PageListener, PlayerView.BackUpListener {

    public static final String VIDEO_KEY = "video_file_data_key";
    public static final int FILE_PERMISSION = 2019;
    /**
     * This is the same object held in mResources, so a start time set on it by the date picker is
     * what the next setResource call receives.
     */
    private EqupInfo mEqupInfo;
    private TitleView mBackupTitle;
    private RecyclerView mBackupRecycle;
    private VRView mPlayViewPage;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private FrameLayout mNoMsgText;
    private VideoBackupAdapter videoBackupAdapter;
    private Context mContext;
    /**
     * Replaced as a whole by each playbackAllTime call, then handed to the adapter through
     * setData.
     */
    private List<TVideoFile> mVideoFiles = new ArrayList<>();
    /**
     * Set when a download button is tapped and read only after permission is granted, so it
     * indexes whatever list mVideoFiles holds at that moment.
     */
    private int mPosition;
    private DownloadPopup downloadPopup;
    /**
     * Holds the last boolean returned by the popup's tipContent or backUpFileProgress; cancel
     * calls cancelBackUp only when it is false.
     */
    private boolean isShowTipLog;
    private List<EqupInfo> mResources;
    private Calendar selectedDate;
    /**
     * Kept so a newer refresh, or onPause, can cancel a delay that is still pending.
     */
    private CountDownTimer mRefreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_backup);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        mBackupTitle = findViewById(R.id.backup_title);
        mNoMsgText = findViewById(R.id.no_msg_text);
        mBackupRecycle = findViewById(R.id.backup_recycle);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mBackupTitle.setTitle(R.string.video_backup);
        mBackupTitle.setRightImg(R.drawable.date_sel_3x);

        mBackupTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPlayViewPage = findViewById(R.id.play_view_page);
        mPlayViewPage.setPageListener(this);
        mPlayViewPage.setBackUpListener(this);
        mBackupRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // A fresh instance keeps the current time of day, and set changes only year, month
                // and day; a pick made at 14:20 gives that day at 14:20.
                selectedDate = Calendar.getInstance();
                selectedDate.set(y, m, d);
                // The picker's month is zero-based like Calendar's, so y, m and d pass straight
                // through; the time is stored in epoch milliseconds.
                mEqupInfo.setStartTime(selectedDate.getTime().getTime());
                showProgressDialog();
                refershData();
            }
        };
        mBackupTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the process default locale match the app's configured locale before the
                // dialog is built, so the picker formats its text in the app language.
                Locale.setDefault(getResources().getConfiguration().locale);
                final Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH);
                int d = c.get(Calendar.DAY_OF_MONTH);
                MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(mContext, dateListener, y, m, d);
                datePickerDialog.show();
            }
        });
        // The cast assumes the layout's refresh header is a ClassicsHeader; its time format comes
        // from a localized pattern string.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        // A pull-to-refresh reloads through the same delayed path as a date change, but without
        // the progress dialog.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (mPlayViewPage != null) {
                    refershData();
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }
        });
    }

    private void initData() {
        // Without a device there is nothing to list, so the screen closes.
        mEqupInfo = (EqupInfo) getIntent().getSerializableExtra(VIDEO_KEY);
        if (mEqupInfo == null) {
            finish();
        } else {
            mResources = new ArrayList<>();
            mResources.add(mEqupInfo);
        }
        videoBackupAdapter = new VideoBackupAdapter(this, mVideoFiles, mEqupInfo);
        videoBackupAdapter.setDownloadClickListener(new VideoBackupAdapter.VideoDownloadClickListener(){
            @Override
            public void onItemClick(int position) {
                // Remember the row so showDownloadPop can find the file after the permission
                // result arrives.
                mPosition = position;
                // Both storage permissions are requested under FILE_PERMISSION; doAction matches
                // that code to continue the download.
                checkThePermisson(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        FILE_PERMISSION, getString(R.string.write_permi));
            }
        });
        mBackupRecycle.setAdapter(videoBackupAdapter);
    }

    /**
     * Closes all playback, then waits 3 seconds before reloading; the timer is used only as a
     * delay. Each call replaces the pending timer, so only the latest call reaches setResource.
     */
    private void refershData() {
        mPlayViewPage.closeAll();
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        mRefreshTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                mPlayViewPage.setResource(mResources);
            }
        }.start();
    }

    private void showDownloadPop() {
        isShowTipLog = false;
        downloadPopup = (DownloadPopup) new DownloadPopup(this).createPopup();
        // The title shows the file's start and end as hours, minutes and seconds.
        downloadPopup.setTitleText(TimeUtil.getDateToString(mVideoFiles.get(mPosition).getStartTime(), "HH:mm:ss") + " - "
                + TimeUtil.getDateToString(mVideoFiles.get(mPosition).getEndTime(), "HH:mm:ss"));
        downloadPopup.setTipLog(getString(R.string.download_tip));
        downloadPopup.setSureText(getString(R.string.download));
        isShowTipLog = downloadPopup.tipContent();
        downloadPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the backup of the selected file; the returned flag changes
                // what cancel does afterwards.
                isShowTipLog = downloadPopup.backUpFileProgress();
                mPlayViewPage.startBackUp(mVideoFiles.get(mPosition));
            }
        });
        downloadPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches dismiss; only the false branch also tells the view to abandon the
                // backup in progress.
                if (isShowTipLog) {
                    downloadPopup.dismiss();
                } else {
                    downloadPopup.dismiss();
                    mPlayViewPage.cancelBackUp();
                }

            }
        });
        // Shown only if not already visible, anchored to the refresh layout.
        if (downloadPopup != null && !downloadPopup.getPopupWindow().isShowing()) {
            downloadPopup.showAtAnchorView(mRefreshLayout, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the player's backup flag while this screen is in front; onPause resets it to 0.
        PlayerManager.backup = 1;
        if (mPlayViewPage != null) {
            showProgressDialog();
            refershData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.backup = 0;
        // Cancelling the pending timer stops a delayed setResource from reloading after the screen
        // has left the foreground.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        if (mPlayViewPage != null)
            mPlayViewPage.closeAll();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void playCheckError(EqupInfo equpInfo, boolean isRecode) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> mVideoFiles) {
        // Callback from the VRView with the files for the current device and start time; it ends
        // the wait started by showProgressDialog.
        dismissProgressDialog();
        this.mVideoFiles = mVideoFiles;
        // The adapter and visibility updates run through BitdogInterface's post rather than
        // directly in this callback.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (videoBackupAdapter != null) {
                    videoBackupAdapter.setData(VideoBackupActivity.this.mVideoFiles);
                    updateView(VideoBackupActivity.this.mVideoFiles);
                }
            }
        }, 3);
    }

    @Override
    public void playbackTime(Calendar time) {

    }

    @Override
    public void addClick() {

    }

    @Override
    public void playNum(int screen, int resolution) {

    }

    @Override
    public void playScreenSize(int size) {

    }

    @Override
    public void volume(boolean isOpen) {

    }

    @Override
    public void talkStatus(boolean isStart) {

    }

    @Override
    public void stream(int streamType) {

    }

    @Override
    public void record(ImageInfo recordInfo) {

    }

    @Override
    public void isRecording(boolean recording) {

    }

    @Override
    public void takePhoto(ImageInfo recordInfo) {

    }

    @Override
    public void chooseIsPlaying(int screen) {

    }

    @Override
    public void allPlayStatus(boolean hasUnOpen) {

    }

    @Override
    public void favoritesStatus(boolean isFavorite) {

    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo attrInfo) {

    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> faceParsel) {

    }

    @Override
    public void doAction(int templateId) {
        super.doAction(templateId);
        // Reached once the storage permission request made under FILE_PERMISSION succeeds.
        if(templateId == FILE_PERMISSION) {
            showDownloadPop();
        }
    }

    private void updateView(List<TVideoFile> videoRecordFiles) {
        // Ends the pull-to-refresh animation after 500 ms, marked successful and without setting
        // the no-more-data state.
        mRefreshLayout.finishRefresh(500, true, false);
        // A null or empty list shows the empty placeholder and hides the list; otherwise the
        // reverse.
        if (videoRecordFiles != null && videoRecordFiles.size() != 0) {
            mNoMsgText.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            mNoMsgText.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void backUpFile(int type) {
        // Only type 0 is handled, and only once a popup exists; other types leave the popup open.
        if (mPlayViewPage != null && downloadPopup != null && type == 0) {
            mPlayViewPage.successBackUp();
            downloadPopup.dismiss();
            ToastUtils.ToastMessage(mContext, getString(R.string.aiface_check_complete));
        }
    }
}
