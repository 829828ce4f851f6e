/*
 * Reads a text file from the app's assets and returns its contents as one string.
 */
package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonTools {

    public static String getJson(String fileName,Context context){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager  assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // Lines are appended without their line breaks, so multi-line text comes back joined
            // into one line.
            while ((line = bf.readLine()) != null){
                stringBuilder.append(line);
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public void set(){

    }
}
