/*
 * Subclasses the support FileProvider and builds its authority from the app's package name plus
 * ".provider".
 */
package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class ImagePickerFileProvider extends FileProvider
{
    public static String getAuthorities(Context context)
    {
        return context.getPackageName() + ".provider";
    }
}
