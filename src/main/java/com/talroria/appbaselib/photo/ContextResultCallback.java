/*
 * Lets the hosting screen launch activities for results and the cropper.
 */
package com.talroria.appbaselib.photo;

import android.content.Intent;

import com.yalantis.ucrop.UCrop;

public interface ContextResultCallback {
	void startForResult(Intent intent, int requestCode);
	void toCrop(UCrop value, int requestCode);
}
