/*
 * Keeps one flag, waiting, that every start sets and every answer clears. Every exit path ends in
 * finishUnlessWaiting, so the activity closes only when the result handler started nothing new.
 * Together with the flag, the pending camera intent and its request code are kept through
 * recreation in the saved state.
 */
package com.talroria.appbaselib.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

/**
 * The screen without a view that CameraPhotoIml.apply starts. It hands itself to CameraPhotoIml as
 * the host that starts the camera, gallery and crop screens, passes each of their results to
 * CameraPhotoIml.onContextResult (which may start the crop screen next), and closes once no
 * started screen is left to answer. The camera is opened only with the CAMERA permission, which
 * the app declares: it is asked for first, and a refusal reaches the listener as an error
 * (request code 0, result CameraPhoto.NO_PERMISSION).
 */
public class InternalToolsActivity extends Activity
        implements ContextResultCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The code of the permission question, checked in onRequestPermissionsResult; the started
     * screens use the request codes that CameraPhotoIml gives.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String KEY_WAITING = "waiting";
    private static final String KEY_PENDING = "pending";
    private static final String KEY_PENDING_CODE = "pending_code";

    /** A started screen, or the permission question, has still to answer. */
    private boolean waiting;
    /** The camera screen to start once the permission is given. */
    private Intent pending;
    /**
     * Request code for pending, used when the permission answer arrives.
     */
    private int pendingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything starts, and again on every recreation, so CameraPhotoIml
        // always calls the live instance.
        CameraPhotoIml.getInstance().setContextResultCallback(this);
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_WAITING)) {
            // Made again (e.g. after a rotation) while a screen it started is open: wait for it.
            waiting = true;
            pending = savedInstanceState.getParcelable(KEY_PENDING);
            pendingCode = savedInstanceState.getInt(KEY_PENDING_CODE);
            return;
        }
        // If this starts a screen through startForResult, waiting is already true when
        // finishUnlessWaiting runs and the activity stays; otherwise it closes at once.
        CameraPhotoIml.getInstance().openSystemResource();
        finishUnlessWaiting();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_WAITING, waiting);
        // The intent is saved even when it is null, so a recreated activity can still start the
        // camera after the permission answer.
        outState.putParcelable(KEY_PENDING, pending);
        outState.putInt(KEY_PENDING_CODE, pendingCode);
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        // Set before the permission check, so the activity also stays open while the permission
        // dialog is up.
        waiting = true;
        // Only camera capture asks for the permission first; the gallery and every other intent
        // start at once.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pending = intent;
            pendingCode = requestCode;
            // The answer comes back through onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE, and the intent waits in pending until then.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void toCrop(UCrop value, int requestCode) {
        waiting = true;
        // Set before the crop screen starts, for the same reason as in startForResult.
        value.start(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other requests, or a second answer after pending was cleared, are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE || pending == null) {
            return;
        }
        Intent capture = pending;
        // Cleared before acting, so one answer can start the camera only once.
        pending = null;
        // An empty result array, as from a dismissed dialog, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // waiting stays true, so the activity waits for the camera's result.
            startActivityForResult(capture, pendingCode);
        } else {
            // Cleared before the error is passed on, as in onActivityResult.
            waiting = false;
            CameraPhotoIml.getInstance().onContextResult(0, CameraPhoto.NO_PERMISSION, null);
            finishUnlessWaiting();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before the result is handed on: if onContextResult starts the crop screen,
        // toCrop sets waiting back to true and finishUnlessWaiting keeps the activity open;
        // otherwise it closes.
        waiting = false;
        CameraPhotoIml.getInstance().onContextResult(requestCode, resultCode, data);
        finishUnlessWaiting();
    }

    private void finishUnlessWaiting() {
        if (!waiting) {
            finish();
        }
    }
}
