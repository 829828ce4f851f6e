/*
 * Holds two stateless static helpers for the account and face-library screens. One checks the
 * character mix of a password, and the other reads a whole file and returns its bytes as Base64
 * text.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text helpers for the account and face-library screens.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Password format: at least one letter and at least one digit, and only printable ASCII without
     * spaces. Length is checked by the callers. "abc123" passes; "", "abcdef", "123456" and
     * "ab 12" do not.
     */
    public static boolean checkPsw(String psw) {
        if (psw == null || psw.isEmpty()) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < psw.length(); i++) {
            char c = psw.charAt(i);
            // Anything at or below the space character (control characters and the space itself)
            // or above '~' (DEL and all non-ASCII) rejects the whole password at once.
            if (c <= ' ' || c > '~') {
                return false;
            }
            // Printable symbols such as '!' are accepted but set neither flag, so "a!1" passes and
            // "!!!" does not.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            }
        }
        return letter && digit;
    }

    /**
     * @return the file's bytes as one line of Base64, or null when the file cannot be read
     */
    public static String imageToBase64(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer starts at the file's length so it rarely has to grow. The length is
            // capped below Integer.MAX_VALUE so the int cast cannot overflow on a huge file.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE - 8));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // NO_WRAP keeps the result on a single line, with no newline every 76 characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A read error gives null, the same answer as a missing path, so callers need only one
            // check.
            e.printStackTrace();
            return null;
        }
    }
}
