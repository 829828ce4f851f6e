package com.common.appview.photoview;

import android.widget.ImageView;

/**
 * A callback to be invoked when the ImageView is tapped with a single
 * tap outside the bounds of the displayed bitmap.
 *
 * 点击图片外部主发生监听
 *
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive when the user taps outside of the displayed photo.
     *
     * @param imageView - ImageView object that was tapped
     */
    void onOutsidePhotoTap(ImageView imageView);
}
