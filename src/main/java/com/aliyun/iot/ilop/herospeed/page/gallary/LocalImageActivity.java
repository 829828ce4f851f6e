/*
 * onCreate builds the list, the title's Select toggle and the choose bar, and asks for storage
 * permission if it is missing. onResume and a granted permission both call load, which re-reads
 * the folder into the adapter. The choosing flag is the screen's one mode, and setChoosing keeps
 * the title text, the bar and the adapter in step with it. The adapter reports counts back through
 * chooseStatus, which enables deleting. deleteChosen ends by leaving choosing mode and reloading.
 */
package com.aliyun.iot.ilop.herospeed.page.gallary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.aliyun.iot.hs.ipcview.enums.Contacts;
import com.aliyun.iot.ilop.herospeed.page.adapter.LocalImageAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The local album (from the account tab): the snapshots and recordings that the camera screen
 * saved under hsiot/gallary on external storage, grouped by day by LocalImageAdapter. A picture
 * opens in PTZActivity, a video in the system player. "Select" turns on choosing: the bar below
 * then selects all and deletes the chosen files (a video with its thumbnail in hsiot/deviceImg).
 */
public class LocalImageActivity extends BaseActivity implements LocalImageAdapter.ChooseStatusListener {

    /** Tags of ImageInfo, as the album's adapters read them. */
    private static final int TAG_PICTURE = 1;
    /**
     * deleteChosen relies on TAG_VIDEO meaning the name ends in .mp4, because readAlbum gives it
     * to mp4 files only.
     */
    private static final int TAG_VIDEO = 2;
    /**
     * The request code that doAction matches once the user grants storage access.
     */
    private static final int REQUEST_STORAGE = 21;

    private TitleView title;
    private LocalImageAdapter adapter;
    private View chooseBar;
    private TextView chosenText;
    private TextView deleteText;
    private boolean choosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_local_image);

        title = findViewById(R.id.hs_local_image_title);
        title.setTitle(getString(R.string.local_image_title));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoosing(!choosing);
            }
        });

        RecyclerViewForEmpty list = findViewById(R.id.hs_local_image_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setEmptyView(findViewById(R.id.hs_local_image_empty));
        adapter = new LocalImageAdapter(this);
        // setData must come before the listener, which reads the file count.
        adapter.setData(new ArrayList<ImageInfo>());
        adapter.setChooseStatusListener(this);
        list.setAdapter(adapter);

        chooseBar = findViewById(R.id.hs_local_image_choose_bar);
        chosenText = findViewById(R.id.hs_local_image_chosen);
        deleteText = findViewById(R.id.hs_local_image_delete);
        findViewById(R.id.hs_local_image_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.chooseAll();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChosen();
            }
        });
        // Starts outside choosing mode, which also sets the title's right text and hides the bar.
        setChoosing(false);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Loading does not wait for this: onResume loads anyway, and doAction loads again once
            // access is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Files may have been added (camera screen) or removed since the list was read.
        load();
    }

    @Override
    public void doAction(int requestCode) {
        if (requestCode == REQUEST_STORAGE) {
            load();
        }
    }

    private void load() {
        adapter.setData(readAlbum());
        // Choices made before the reload are dropped, since the list they referred to has been
        // replaced.
        if (choosing) {
            adapter.removeAllChoose();
        }
    }

    /** The album's files: pictures (jpg, jpeg, png) and videos (mp4), named "device-millis.ext". */
    private static List<ImageInfo> readAlbum() {
        List<ImageInfo> infos = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), Contacts.childFilePath);
        // listFiles answers null when the folder is missing or cannot be read, which gives an
        // empty album.
        File[] files = dir.listFiles();
        if (files == null) {
            return infos;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // A name without a dot, or with only a leading one such as ".nomedia", is skipped.
            if (dot <= 0) {
                continue;
            }
            // Locale.ROOT keeps the lower-casing independent of the phone's language, so
            // "PHOTO.JPG" is read as jpg everywhere.
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            int tag;
            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
                tag = TAG_PICTURE;
            } else if (ext.equals("mp4")) {
                tag = TAG_VIDEO;
            } else {
                continue;
            }
            String base = name.substring(0, dot);
            String deviceName = base;
            long time = file.lastModified();
            // The last '-' splits name and time, so a device name may hold dashes:
            // "Cam-01-1234567.mp4" gives device "Cam-01" and time 1234567.
            int dash = base.lastIndexOf('-');
            if (dash > 0) {
                // Example: "snap-abc.png" fails to parse, so the device is "snap-abc" and the time
                // is the file's last change.
                try {
                    time = Long.parseLong(base.substring(dash + 1));
                    deviceName = base.substring(0, dash);
                } catch (NumberFormatException e) {
                    // not "device-millis": the whole name is the device, the file's date the time
                }
            }
            ImageInfo info = new ImageInfo();
            info.setFilePath(file.getAbsolutePath());
            info.setDeviceName(deviceName);
            info.setTime(time);
            info.setTag(tag);
            infos.add(info);
        }
        return infos;
    }

    private void setChoosing(boolean on) {
        choosing = on;
        title.setTitleRightText(getString(on ? R.string.cancel : R.string.local_image_select));
        chooseBar.setVisibility(on ? View.VISIBLE : View.GONE);
        adapter.setCanChoose(on);
    }

    @Override
    public void chooseStatus(int chooseNum, int totalNum) {
        chosenText.setText(getString(R.string.local_image_chosen, chooseNum, totalNum));
        // Deleting is enabled only while something is chosen; deleteChosen also checks for an
        // empty choice.
        deleteText.setEnabled(chooseNum > 0);
    }

    private void deleteChosen() {
        // A copy, so the loop does not depend on the adapter's list while files are removed and
        // the list is reloaded afterwards.
        List<ImageInfo> chosen = new ArrayList<>(adapter.getChoose());
        if (chosen.isEmpty()) {
            return;
        }
        int failed = 0;
        for (ImageInfo info : chosen) {
            File file = new File(info.getFilePath());
            // A file that is already gone counts as deleted; one that cannot be deleted is counted
            // and keeps its thumbnail.
            if (file.exists() && !file.delete()) {
                failed++;
                continue;
            }
            if (info.getTag() == TAG_VIDEO) {
                String name = file.getName();
                // The thumbnail has the video's name with .jpg, so "Cam-01-1234567.mp4" maps to
                // "Cam-01-1234567.jpg" in the thumbnail folder. A missing thumbnail changes
                // nothing.
                File thumbnail = new File(new File(Environment.getExternalStorageDirectory(), Contacts.deviceImg),
                        name.substring(0, name.length() - ".mp4".length()) + ".jpg");
                thumbnail.delete();
            }
        }
        if (failed > 0) {
            showToast(this, getString(R.string.local_image_delete_failed, failed));
        }
        // choosing is false before load runs, so load skips removeAllChoose and the fresh list
        // shows the deletions.
        setChoosing(false);
        load();
    }
}
