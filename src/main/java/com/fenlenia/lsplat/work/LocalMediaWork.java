/*
 * Keeps the phone's album of player media in step with the files on disk. worked() sends each
 * command to its handler and applies the mode. scan() walks DBAction's device-media records,
 * resolves each one to its picture, or to a video's cover and .mp4, and drops records whose file
 * is gone. delete() parses one item or an array and checks every item before it touches any file;
 * then it removes the files and the records. Both rely on baseName, coverOf and mp4Of, which
 * follow FileManager's folder layout, and the worker keeps no state between calls.
 */
package com.fenlenia.lsplat.work;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.core.interf.ErrorCode;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album on the phone: the pictures and videos taken from the players (DBAction's device media,
 * files under FileManager's media folder).
 * <ul>
 * <li>2060: lists them, newest first: Result(0).obj = List&lt;ImageInfo&gt; with imgPath (the picture,
 * or a video's cover) and mp4Path (a video's file) filled in. Records whose file is gone are
 * dropped.</li>
 * <li>2061: deletes one item {"path","file_name","playMode"} or a JSON array of them: the files
 * (a video's .mp4, cover and any leftover .h264) and the record. Only files inside the app's own
 * folder are deleted. Bad JSON gives 10004.</li>
 * </ul>
 * mode 2 answers with the Result; any other mode also posts it on EventBus.
 */
public class LocalMediaWork implements LSCoreInterface.Worker {
    public static final int CMD_SCAN = 2060;
    public static final int CMD_DELETE = 2061;
    /** The request is not well-formed (HandleErrorCode has its text). */
    public static final int BAD_PARAMS = 10004;

    private static final String H264 = ".h264";
    private static final String MP4 = ".mp4";
    private static final String COVER = ".jpeg";


    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        return cmd == CMD_SCAN || cmd == CMD_DELETE;
    }

    @Override
    public Result worked(int cmd, String json, int mode) {
        Result result;
        if (cmd == CMD_SCAN) {
            // scan's list is always sent with SUCCESS; with no records it is simply empty.
            result = Result.getFastResult(ErrorCode.SUCCESS, cmd).setObj(scan());
        } else if (cmd == CMD_DELETE) {
            result = delete(json);
        } else {
            result = Result.getFastResult(ErrorCode.NOT_SUPPORT, cmd);
        }
        // Mode 2 callers take the returned Result directly. Every other mode also gets it posted,
        // and the posted object is the same Result that is returned.
        if (mode != 2) {
            EventBus.getDefault().post(result);
        }
        return result;
    }

    private List<ImageInfo> scan() {
        List<ImageInfo> list = new ArrayList<>();
        for (ImageInfo info : DBAction.getInstance().queryDeviceMedia()) {
            File image;
            File video = null;
            // A video record names its .h264 recording. The list shows the cover, and the record
            // is kept only while its .mp4 is a file. The cover itself is not checked, so imgPath
            // can name a cover that does not exist.
            if (isVideo(info)) {
                image = coverOf(info.getFileName());
                video = mp4Of(info.getPath(), info.getFileName(), info.getPlayMode());
                if (!video.isFile()) {
                    // The stale record is removed during the scan itself, so later scans no longer
                    // meet it.
                    DBAction.getInstance().deleteDeviceMedia(info.getPath(), info.getFileName());
                    continue;
                }
            } else {
                image = new File(info.getPath(), info.getFileName());
                if (!image.isFile()) {
                    DBAction.getInstance().deleteDeviceMedia(info.getPath(), info.getFileName());
                    continue;
                }
            }
            info.setImgPath(image.getAbsolutePath());
            if (video != null) {
                info.setMp4Path(video.getAbsolutePath());
            }
            list.add(info);
        }
        return list;
    }

    private Result delete(String json) {
        List<JSONObject> items = new ArrayList<>();
        try {
            // A null or blank json becomes "", which new JSONObject rejects. It therefore ends as
            // BAD_PARAMS rather than a NullPointerException.
            String text = json == null ? "" : json.trim();
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
            } else {
                items.add(new JSONObject(text));
            }
        } catch (JSONException e) {
            return Result.getFastResult(BAD_PARAMS, CMD_DELETE);
        }
        // Every item is checked before any file is removed. One item without path or file_name
        // fails the whole request, and nothing is deleted.
        for (JSONObject item : items) {
            if (TextUtils.isEmpty(item.optString("path")) || TextUtils.isEmpty(item.optString("file_name"))) {
                return Result.getFastResult(BAD_PARAMS, CMD_DELETE);
            }
        }
        boolean allGone = true;
        for (JSONObject item : items) {
            String path = item.optString("path");
            String fileName = item.optString("file_name");
            List<File> files = new ArrayList<>();
            files.add(new File(path, fileName));
            // Only a name ending in .h264 brings in the .mp4 and the cover. For example, "a.h264"
            // also removes a.mp4 from the matching video folder and a.jpeg from the covers folder.
            if (fileName.endsWith(H264)) {
                files.add(mp4Of(path, fileName, item.optInt("playMode")));
                files.add(coverOf(fileName));
            }
            for (File file : files) {
                // A file that is missing, or outside the app folder, is passed over without
                // counting as a failure. Only a failed delete of an existing app file turns the
                // answer into UNKNOWN_ERROR.
                if (file.exists() && FileManager.isInAppDir(file) && !file.delete()) {
                    allGone = false;
                }
            }
            // The record goes even when one of its files could not be deleted.
            DBAction.getInstance().deleteDeviceMedia(path, fileName);
        }
        return Result.getFastResult(allGone ? ErrorCode.SUCCESS : ErrorCode.UNKNOWN_ERROR, CMD_DELETE);
    }

    private static boolean isVideo(ImageInfo info) {
        return info.getTag() == 2 || info.getFileName().endsWith(H264);
    }

    private static String baseName(String fileName) {
        // Removes any folder part and the last extension: "x/clip.2.h264" gives "clip.2". A name
        // whose only dot is first, such as ".h264", stays whole, because dot must be past index 0.
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A video's cover: the same name as .jpeg in the covers folder. */
    private static File coverOf(String fileName) {
        // The folder is joined by plain string concatenation, so getMediaVideoImg's value must
        // already end in a separator.
        return new File(FileManager.getMediaVideoImg() + baseName(fileName) + COVER);
    }

    /**
     * A video's .mp4: in the video folder of the group whose recording folder the record names, else
     * of its play mode's group, else of any group that has it.
     */
    private static File mp4Of(String h264Dir, String fileName, int playMode) {
        String name = baseName(fileName) + MP4;
        // First choice is the group, 1 to 3, whose recording folder equals the record's path. That
        // group's .mp4 is returned whether or not it exists.
        for (int group = 1; group <= 3; group++) {
            if (samePath(FileManager.getMediaH264Dir(group), h264Dir)) {
                return new File(FileManager.getMediaVideoDir(group) + name);
            }
        }
        // The play-mode group's file is also the last resort when no group holds the file. The
        // caller's isFile check then fails on it.
        File byMode = new File(FileManager.getMediaVideoDir(FileManager.getGroup(playMode)) + name);
        if (byMode.isFile()) {
            return byMode;
        }
        for (int group = 1; group <= 3; group++) {
            File file = new File(FileManager.getMediaVideoDir(group) + name);
            if (file.isFile()) {
                return file;
            }
        }
        return byMode;
    }

    private static boolean samePath(String a, String b) {
        // Compares absolute paths without resolving links or "..". A null record path never
        // matches.
        return b != null && new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
    }
}
