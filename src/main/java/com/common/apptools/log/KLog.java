/*
 * Builds one log entry per instance by appending formatted text, stack frames, intent contents and
 * pretty-printed JSON to a buffer. print then writes the buffer with the chosen level and tag. A
 * global switch, visible to all threads, can silence every entry at print time.
 */
package com.common.apptools.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.IllegalFormatException;

/**
 * Chained logging: KLog.getInstance().d("x = %d", x).tag("T").ws(3).print(). Each getInstance()
 * starts a new entry, so entries built on different threads do not mix. Nothing is written
 * until print(), and nothing at all while logging is disabled.
 */
public class KLog {
    private static final String DEFAULT_TAG = "KLog";
    private static final int CHUNK = 4000;
    /**
     * volatile, so a change made on one thread is seen by threads printing on others.
     */
    private static volatile boolean logEnable = true;

    private int level = Log.DEBUG;
    private String tag = DEFAULT_TAG;
    private final StringBuilder message = new StringBuilder();

    private KLog() {
    }

    public static KLog getInstance() {
        return new KLog();
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /**
     * A debug message; with args it is a String.format pattern.
     */
    public KLog d(String format, Object... args) {
        // Each call sets the level, so in a chain the last d or e decides it; messages are
        // appended with no separator.
        level = Log.DEBUG;
        message.append(format(format, args));
        return this;
    }

    /**
     * An error message; with args it is a String.format pattern.
     */
    public KLog e(String format, Object... args) {
        level = Log.ERROR;
        message.append(format(format, args));
        return this;
    }

    public KLog tag(String tag) {
        if (tag != null && !tag.isEmpty()) {
            this.tag = tag;
        }
        return this;
    }

    /**
     * Adds the callers of the code that built this entry, depth frames deep.
     */
    public KLog ws(int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 0 is ws itself, so counting starts at 1, the method that called ws; depth 3 adds
        // frames 1 to 3, or fewer when the stack is shorter.
        for (int i = 1; i < stack.length && i <= depth; i++) {
            message.append("\n    at ").append(stack[i]);
        }
        return this;
    }

    /**
     * Adds the intent's action, data and extras.
     */
    public KLog pIntent(Intent intent) {
        if (intent == null) {
            message.append("\nintent: null");
            return this;
        }
        message.append("\nintent: action=").append(intent.getAction()).append(", data=").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                message.append("\n    ").append(key).append(" = ").append(extras.get(key));
            }
        }
        return this;
    }

    /**
     * Adds a JSON text, indented when it parses as an object or array.
     */
    public KLog pjson(String json) {
        String text = json == null ? "null" : json.trim();
        try {
            if (text.startsWith("{")) {
                // toString(2) indents nested levels by two spaces; text that starts with a bracket
                // but does not parse is kept unchanged.
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        message.append('\n').append(text);
        return this;
    }

    /**
     * Writes the entry to the Android log, in pieces when it is long.
     */
    public void print() {
        if (!logEnable) {
            return;
        }
        String text = message.toString();
        // An empty entry becomes a space because the loop below would otherwise write nothing at
        // all.
        if (text.isEmpty()) {
            text = " ";
        }
        // Logcat truncates long single messages, so the text goes out in slices of CHUNK
        // characters: 9000 characters become 0-4000, 4000-8000 and 8000-9000.
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.println(level, tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // Without arguments the text is used as it is, so a literal % in a plain message needs no
        // escaping.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            // A pattern that does not fit its arguments, e.g. %d given a string, falls back to the
            // raw pattern.
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
