/*
 * Binding screen for an IoT device serial, built on the parent binding form and launched through
 * start with the device id as an extra. A well-formed id is pre-filled, locked and checked at
 * once. Otherwise the user is shown an error and types the serial. Non-BV devices then continue to
 * AddIotDeviceSettingActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.SerialBindDeivceActivity;

public class SerialBindIotActivity extends SerialBindDeivceActivity {
    private static final String START_KEY = "startkey";
    /**
     * Puts deviceId under START_KEY, where getData reads it back.
     */
    public static void start(Context mContext, String deviceId) {
        final Intent intent = new Intent(mContext, SerialBindIotActivity.class);
        intent.putExtra(START_KEY,deviceId);
        mContext.startActivity(intent);
    }

    private String deviceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already false while the parent's onCreate runs.
        isBVDevice = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getData() {
        final Intent intent = getIntent();
        if (intent!=null && intent.hasExtra(START_KEY)){
            deviceId = intent.getStringExtra(START_KEY);
        }
        // Accepted only if it is exactly 13 characters and begins with "6" or "12"; a 12-character
        // id falls to the error branch.
        if (!TextUtils.isEmpty(deviceId) && (deviceId.startsWith("6") || deviceId.startsWith("12")) && deviceId.length() == 13) {
            final EditText editText = mSnSerialInput.getEditText();
            editText.setText(deviceId);
            editText.setSelection(deviceId.length());
            // Locked so the pre-filled serial cannot be edited, then validated immediately.
            editText.setEnabled(false);
            checkTheSerial(deviceId);
        } else {
            showError(mSnSerialInput, getString(R.string.lengthError));
            setInputListener();
        }
    }

    @Override
    public void next(String id, String userName, String passWord, String verifyCode) {
        // BV devices keep the parent flow. Others pass the id, credentials and verify code on, and
        // this screen finishes so Back skips it.
        if (isBVDevice){
            super.next(id,userName,passWord,verifyCode);
        } else {
            Intent intent = new Intent(this, AddIotDeviceSettingActivity.class);
            intent.putExtra("deviceid", id);
            intent.putExtra("device_username", userName);
            intent.putExtra("device_password", passWord);
            intent.putExtra("verifyCode", verifyCode);
            startActivity(intent);
            finish();
        }
    }
}
