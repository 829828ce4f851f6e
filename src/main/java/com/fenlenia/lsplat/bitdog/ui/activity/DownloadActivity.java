/*
 * Shows the finished cloud-video downloads as a grid and lets the user delete them. The activity
 * owns the files list and hands that same list to DownloadAdapter, which keeps the current choice.
 * loadFiles rebuilds the list on create, after a delete and when a DownloadInfo reaches
 * STATUS_DONE, and prunes the choice to match. Edit mode, changed only through setEditing,
 * controls the title text, the bottom bar and whether the adapter allows choosing; the adapter
 * reports the choice back through chooseStatus.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.downloaded.DownloadInfo;
import com.fenlenia.lsplat.bitdog.ui.adapter.DownloadAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cloud videos downloaded by DownloadUtil (Action.startDownloadActivity, no extras): the
 * finished .mp4 files of the cloud video folder (FileManager group 4), newest first. A tap plays
 * one; the title's edit text turns on choosing, with select all and delete at the bottom. The list
 * is read again when DownloadUtil posts a finished download.
 */
public class DownloadActivity extends BaseActivity implements DownloadAdapter.ChooseStatusListener {

    private TitleView mTitle;
    private TextView mEmpty;
    private LinearLayout mBottom;
    private TextView mSelectAll;
    private DownloadAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private final List<File> files = new ArrayList<>();
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        loadFiles();
    }

    private void initView() {
        mTitle = findViewById(R.id.download_title);
        mTitle.setTitle(R.string.download_activity_title);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(R.string.edit);
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditing(!editing);
            }
        });

        mEmpty = findViewById(R.id.download_empty);
        mBottom = findViewById(R.id.download_bottom_ll);
        mSelectAll = findViewById(R.id.download_select_all);
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every file is chosen the button clears the choice; otherwise it chooses
                // all. With no files it always takes the choose-all branch.
                if (!files.isEmpty() && mAdapter.getChoose().size() == files.size()) {
                    mAdapter.removeAllChoose();
                } else {
                    mAdapter.chooseAll();
                }
            }
        });
        findViewById(R.id.download_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChosen();
            }
        });

        GridView grid = findViewById(R.id.download_grid);
        mAdapter = new DownloadAdapter(this, files);
        mAdapter.setChooseStatusListener(this);
        grid.setAdapter(mAdapter);
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        mTitle.setTitleRightText(editing ? R.string.cancel : R.string.edit);
        mBottom.setVisibility(editing ? View.VISIBLE : View.GONE);
        mAdapter.setCanChoose(editing);
    }

    /** Reads the finished videos of the cloud video folder (partial downloads end in ".part"). */
    private void loadFiles() {
        List<File> found = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        File[] list = new File(FileManager.getMediaVideoDir(4)).listFiles();
        if (list != null) {
            for (File file : list) {
                // Zero-length files are skipped, as is anything not ending in ".mp4".
                if (file.isFile() && file.length() > 0 && file.getName().endsWith(".mp4")) {
                    found.add(file);
                }
            }
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts newest first: a file modified at 200 comes ahead of
                // one modified at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        files.clear();
        files.addAll(found);
        // A chosen file that is gone is dropped from the choice.
        mAdapter.getChoose().retainAll(files);
        mAdapter.setDatas(files);
        mEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        // The select-all text is refreshed here from the pruned choice.
        chooseStatus(mAdapter.getChoose().size(), files.size());
        // Leaving edit mode when nothing is left also hides the bottom bar.
        if (files.isEmpty() && editing) {
            setEditing(false);
        }
    }

    private void deleteChosen() {
        // The choice is copied so the loop works on a fixed list.
        List<File> chosen = new ArrayList<>(mAdapter.getChoose());
        if (chosen.isEmpty()) {
            ToastUtils.ToastMessage(this, getString(R.string.download_activity_choose_tips));
            return;
        }
        int failed = 0;
        for (File file : chosen) {
            // A file outside the app's folder counts as failed and is left in place. One toast
            // covers the whole batch and shows success only when no file failed.
            if (!FileManager.isInAppDir(file) || !file.delete()) {
                failed++;
            }
        }
        setEditing(false);
        loadFiles();
        ToastUtils.ToastMessage(this, getString(failed == 0 ? R.string.action_success : R.string.download_activity_delete_failed));
    }

    @Override
    public void chooseStatus(int chosen, int total) {
        // The unselect text shows only when there is at least one file and every file is chosen.
        mSelectAll.setText(total > 0 && chosen == total ? R.string.download_activity_unselect_all : R.string.select_all);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChanged(DownloadInfo info) {
        if (info != null && info.getStatusDownload() == DownloadInfo.STATUS_DONE) {
            loadFiles();
        }
    }
}
