/*
 * Wraps another Window.Callback and passes every call on to it unchanged, so a subclass can
 * override just the calls it wants to watch and call super for the rest. When the wrapped callback
 * is null, every method does nothing: boolean methods return false, meaning not handled, and
 * methods that return an object return null.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * A Window.Callback that hands every call to the callback it wraps, so that a subclass can look at
 * one kind of call (e.g. dispatchTouchEvent) and pass it on with super.
 */
public class SimpleWinCallback implements Window.Callback {

    /**
     * The wrapped callback. It may be null, which every method below checks for.
     */
    private final Window.Callback callback;

    public SimpleWinCallback(Window.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // && short-circuits, so false means either that the event was not handled or that there is
        // no callback.
        return callback != null && callback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return callback != null && callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An override that returns true without calling super consumes the touch, so it never
        // reaches the window's views.
        return callback != null && callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return callback != null && callback.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return callback != null && callback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return callback != null && callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // Null lets the window build its default panel view.
        return callback == null ? null : callback.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return callback != null && callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return callback != null && callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return callback != null && callback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return callback != null && callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // Void calls are forwarded only when there is a callback; otherwise they are dropped.
        if (callback != null) {
            callback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        if (callback != null) {
            callback.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (callback != null) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (callback != null) {
            callback.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (callback != null) {
            callback.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (callback != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return callback != null && callback.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // Added to Window.Callback in API 23, along with the two-argument
        // onWindowStartingActionMode.
        return callback != null && callback.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback cb) {
        // Null leaves it to the window to start the action mode itself.
        return callback == null ? null : callback.onWindowStartingActionMode(cb);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback cb, int type) {
        return callback == null ? null : callback.onWindowStartingActionMode(cb, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (callback != null) {
            callback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (callback != null) {
            callback.onActionModeFinished(mode);
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // Added in API 24; the framework fills data with the shortcut groups to show.
        if (callback != null) {
            callback.onProvideKeyboardShortcuts(data, menu, deviceId);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Added in API 26; hasCapture reports whether this window now holds pointer capture.
        if (callback != null) {
            callback.onPointerCaptureChanged(hasCapture);
        }
    }
}
