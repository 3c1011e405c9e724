// Stand-in for kongzue DialogV3's MessageDialog: an android.app.AlertDialog with title, message, OK and
// cancel buttons; a button closes it unless its listener returns true.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {

    public static MessageDialog show(Activity context, String title, String message, String okButton, String cancelButton) {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, null)
                .setCancelable(DialogSettings.cancelable)
                .show();
        return messageDialog;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        return setListener(DialogInterface.BUTTON_POSITIVE, listener);
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        return setListener(DialogInterface.BUTTON_NEGATIVE, listener);
    }

    private MessageDialog setListener(int which, OnDialogButtonClickListener listener) {
        dialog.getButton(which).setOnClickListener(v -> {
            if (!listener.onClick(this, v)) {
                dialog.dismiss();
            }
        });
        return this;
    }
}
