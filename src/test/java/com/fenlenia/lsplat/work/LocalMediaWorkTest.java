/*
 * Registers WebDeviceDetailWork with BitdogInterface, initialises it with a SQLiteHelper database
 * and creates the media folders, then writes small files into those folders and records matching
 * ImageInfo rows through DBAction. Each test checks that command 2060 lists the record with its
 * file paths worked out. It then checks that 2061, sent in the shape its senders use, removes both
 * the files and the record, so the next 2060 returns an empty list. FileManager.initDir runs in
 * setUp before any file is written, so the folders returned by FileManager already exist when
 * FileOutputStream opens a file in them.
 */
package com.fenlenia.lsplat.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The album: a picture or video the players record through DBAction and FileManager is listed by
 * 2060 and gone, file and record, after 2061.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaWorkTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BitdogInterface.getInstance().registeredWorker(WebDeviceDetailWork.class);
        BitdogInterface.getInstance().init(app, new SQLiteHelper(app));
        FileManager.initDir();
    }

    /**
     * Three bytes are enough because only the file's existence and path are checked, never its
     * content.
     */
    private static File write(String path) throws IOException {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static List<ImageInfo> scan() {
        // 2060 with empty parameters returns the whole album; any result code other than 0 fails
        // the test here instead of in the caller.
        Result result = BitdogInterface.getInstance().exec(2060, "", 2);
        assertEquals(0, result.getExecResult());
        return (List<ImageInfo>) result.getObj();
    }

    @Test
    public void pictureIsListedThenDeletedFromTheAlbum() throws Exception {
        String dir = FileManager.getMediaImgDir(2);
        File picture = write(dir + "1700000000000.jpeg");
        ImageInfo taken = new ImageInfo();
        // Tag 1 marks the picture, while the video test records its item with tag 2.
        taken.setTag(1);
        taken.setPath(dir);
        taken.setFileName(picture.getName());
        taken.setPlayMode(2);
        // The record carries a device name but no time; the listing is still expected to return a
        // time above 0.
        taken.setdName("Door,CH1");
        DBAction.getInstance().insertDeviceMedia(taken);

        List<ImageInfo> album = scan();
        assertEquals(1, album.size());
        ImageInfo shown = album.get(0);
        assertEquals(picture.getAbsolutePath(), shown.getImgPath());
        assertEquals("Door,CH1", shown.getdName());
        assertTrue(shown.getTime() > 0);

        // LocalImageFragment sends the chosen items as an array.
        String request = "[{\"path\":\"" + shown.getPath() + "\",\"file_name\":\"" + shown.getFileName()
                + "\",\"playMode\":" + shown.getPlayMode() + "}]";
        // Path, file_name and playMode are all that is sent to pick the item for deletion; the
        // test then expects the file on disk gone and the album empty.
        assertEquals(0, BitdogInterface.getInstance().exec(2061, request, 2).getExecResult());
        assertFalse(picture.exists());
        assertTrue(scan().isEmpty());
    }

    @Test
    public void videoIsListedWithItsFilesThenDeleted() throws Exception {
        // A recording is stored under its .h264 name in the recording folder; the .mp4 and the cover
        // share its base name.
        File mp4 = write(FileManager.getMediaVideoDir(1) + "1700000000001.mp4");
        // The cover goes into the folder from getMediaVideoImg, which takes no channel, while the
        // .mp4 uses channel 1's video folder.
        File cover = write(FileManager.getMediaVideoImg() + "1700000000001.jpeg");
        ImageInfo recorded = new ImageInfo();
        recorded.setTag(2);
        // The record names the .h264 folder and file; the listing is expected to resolve it to the
        // .mp4 and the cover through the shared base name 1700000000001.
        recorded.setPath(FileManager.getMediaH264Dir(1));
        recorded.setFileName("1700000000001.h264");
        recorded.setPlayMode(1);
        recorded.setTime(1700000000001L);
        DBAction.getInstance().insertDeviceMedia(recorded);

        List<ImageInfo> album = scan();
        assertEquals(1, album.size());
        assertEquals(mp4.getAbsolutePath(), album.get(0).getMp4Path());
        assertEquals(cover.getAbsolutePath(), album.get(0).getImgPath());

        // The player screens send one object.
        String request = "{\"path\":\"" + recorded.getPath() + "\",\"file_name\":\"1700000000001.h264\",\"playMode\":1}";
        // Here 2061 gets a single object instead of an array, and it must still answer 0 and
        // delete both the .mp4 and the cover.
        assertEquals(0, BitdogInterface.getInstance().exec(2061, request, 2).getExecResult());
        assertFalse(mp4.exists());
        assertFalse(cover.exists());
        assertTrue(scan().isEmpty());
    }
}
