// Stand-in for kongzue DialogV3's BottomMenu: an android.app.AlertDialog item list reporting the chosen item.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.AlertDialog;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class BottomMenu extends BaseDialog {

    public static BottomMenu show(Activity context, String title, String[] menuTextList, OnMenuItemClickListener listener) {
        BottomMenu bottomMenu = new BottomMenu();
        // A centred list dialog here, not the library's bottom sheet with a cancel button.
        bottomMenu.dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(menuTextList, (d, which) -> listener.onClick(menuTextList[which], which))
                .setCancelable(DialogSettings.cancelable)
                .show();
        return bottomMenu;
    }
}
