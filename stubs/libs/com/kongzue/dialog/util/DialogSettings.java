// Stand-in for kongzue DialogV3's DialogSettings: global dialog options that the app's screens set;
// the stand-in dialogs read only cancelable.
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
