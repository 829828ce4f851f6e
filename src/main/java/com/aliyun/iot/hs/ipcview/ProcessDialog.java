/*
 * Dialog that shows the progress layout, using a fixed style unless the caller passes another
 * theme.
 */
package com.aliyun.iot.hs.ipcview;

import android.app.Dialog;
import android.content.Context;

public class ProcessDialog extends Dialog {

    public ProcessDialog(Context context) {
        this(context, R.style.emptry_dialog);
    }

    public ProcessDialog(Context context, int attr) {
        super(context, attr);
        setContentView(R.layout.process_dialog_layout);
    }

}
