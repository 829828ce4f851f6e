/*
 * Declares the one interface that worker modules implement, so that BitdogInterface can create,
 * query and run them.
 */
package com.pellarel.lsapc.lsacore.interf;

import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * The command bus's contract with the modules that carry its commands.
 */
public interface LSCoreInterface {

    /**
     * A module that carries some of the bus's commands. BitdogInterface creates each registered
     * worker with its no-argument constructor and calls init once, then hands it every command for
     * which isMyCmd answers true. mode 1 asks for the answer on EventBus (the worker posts it), mode
     * 2 for the answer as the return value.
     */
    interface Worker {
        void init();

        /**
         * Asked on every exec, in registration order, until one worker answers true.
         */
        boolean isMyCmd(int cmd);

        /**
         * For queued commands (any mode but 2), the bus ignores the returned Result.
         */
        Result worked(int cmd, String json, int mode);
    }
}
