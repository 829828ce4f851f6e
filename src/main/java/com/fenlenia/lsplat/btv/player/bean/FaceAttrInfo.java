/*
 * Bean for one AI face result: prease fills it from a JSON object, and the setters let code fill a
 * bean made empty. Which fields carry values depends on type: the capture attributes for one type,
 * the name, similarity and comparison pictures for the other; the rest keep their defaults.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

/**
 * One AI face result from a device. type "face_capture_attr" is a captured face with its
 * attributes (age, sex, eyeocc, headwear codes and the captured picture's file name);
 * "face_compare_result" is a capture matched against the face library (the person's name, the
 * similarity in percent and both pictures' file names). time is epoch ms. A bean made with the
 * no-argument constructor has a null type and stands for "no result yet".
 */
public class FaceAttrInfo {
    /**
     * Deciding field: a parsed bean carries the device's type text, and a bean made with the
     * no-argument constructor keeps null until setType.
     */
    private String type;
    private int age;
    private int sex;
    private int eyeocc;
    private int headwear;
    private String name;
    /**
     * Percent, as the device reports it; 0 when the key is missing.
     */
    private int similarity;
    private long time;
    /**
     * These hold file names only, as the device sends them; finding the actual picture is up to
     * the code that uses them.
     */
    private String capturePicName;
    private String compareLibPicName;
    private String compareCapPicName;

    /**
     * Reads a face message: "type", "age", "sex", "eyeocc", "headwear", "name", "similarity",
     * "time", "capture_pic_name", "compare_lib_pic_name", "compare_cap_pic_name". Missing numbers
     * give 0 and missing texts "".
     */
    public static FaceAttrInfo prease(JSONObject json) {
        // json must be non-null: it is read without a check.
        FaceAttrInfo info = new FaceAttrInfo();
        // optString gives an empty string when the key is missing, so a parsed bean's type is
        // never the null that marks "no result yet".
        info.type = json.optString("type");
        info.age = json.optInt("age");
        info.sex = json.optInt("sex");
        info.eyeocc = json.optInt("eyeocc");
        info.headwear = json.optInt("headwear");
        info.name = json.optString("name");
        info.similarity = json.optInt("similarity");
        // Read as a long because an epoch millisecond count exceeds the int range.
        info.time = json.optLong("time");
        info.capturePicName = json.optString("capture_pic_name");
        info.compareLibPicName = json.optString("compare_lib_pic_name");
        info.compareCapPicName = json.optString("compare_cap_pic_name");
        return info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getEyeocc() {
        return eyeocc;
    }

    public void setEyeocc(int eyeocc) {
        this.eyeocc = eyeocc;
    }

    public int getHeadwear() {
        return headwear;
    }

    public void setHeadwear(int headwear) {
        this.headwear = headwear;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSimilarity() {
        return similarity;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCapturePicName() {
        return capturePicName;
    }

    public void setCapturePicName(String capturePicName) {
        this.capturePicName = capturePicName;
    }

    public String getCompareLibPicName() {
        return compareLibPicName;
    }

    public void setCompareLibPicName(String compareLibPicName) {
        this.compareLibPicName = compareLibPicName;
    }

    public String getCompareCapPicName() {
        return compareCapPicName;
    }

    public void setCompareCapPicName(String compareCapPicName) {
        this.compareCapPicName = compareCapPicName;
    }

    @Override
    public String toString() {
        // Prints only type, time and name; the attribute and picture fields are left out.
        return "FaceAttrInfo{type=" + type + ", time=" + time + ", name=" + name + '}';
    }
}
