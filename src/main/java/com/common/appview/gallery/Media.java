/*
 * Describes an item the gallery adapters can show: its type code, display label, file name and
 * sort time.
 */
package com.common.appview.gallery;

import android.content.Context;

import java.io.Serializable;

public interface Media extends Serializable {
    //表头
    int TITLE_MEDIA = -1;
    //描述
    int PIC_INFO = 408;
    //媒体
    int DEVICE_MEDIA = 409;

    String typeString(Context context);

    String fileName();

    long timeForSort();

    int getMediaType();
}
