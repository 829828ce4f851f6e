/*
 * Declares a worker that is initialised, claims its commands, and processes a command's JSON along
 * with its originating command.
 */
package com.talroria.appbaselib.iml;

public interface IWorker {
    void init();
    boolean isMyCmd(int cmd);
    void worked(int cmd, String json, int orginCmd);
}
