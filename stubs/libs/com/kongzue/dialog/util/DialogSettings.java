// Stand-in for kongzue DialogV3's DialogSettings: global dialog options, read when a dialog is shown.
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE {
        STYLE_IOS
    }

    public static STYLE style;
    public static boolean cancelable;
    public static boolean cancelableTipDialog;

    public static void init() {
    }
}
