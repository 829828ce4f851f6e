/*
 * Forwards request maps unchanged to the player library's JniRequestUtils.
 */
package com.fenlenia.lsplat.btv.player.ls;

import java.util.Map;

/**
 * The name the players of this package use, without an import, for
 * com.pellarel.player.utils.JniRequestUtils: request maps become the JSON object string the native
 * player reads.
 */
final class JniRequestUtils {

    /**
     * No instances: the class only holds the static forwarder.
     */
    private JniRequestUtils() {
    }

    static String getRequestToJni(Map<String, ?> request) {
        return com.pellarel.player.utils.JniRequestUtils.getRequestToJni(request);
    }
}
