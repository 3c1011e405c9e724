// Stand-in for kongzue DialogV3's BaseDialog: the android.app.AlertDialog behind every dialog.
package com.kongzue.dialog.util;

import android.app.AlertDialog;

public abstract class BaseDialog {
    protected AlertDialog dialog;
}
