// Stand-in for lwkandroid's ImagePicker: opens the picking screen (the system chooser stands in for the
// library's own grid, so type, count, camera and displayer options have nothing to set); the chosen picture
// comes back to onActivityResult as an ArrayList<ImageBean> under INTENT_RESULT_DATA.
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.ui.grid.view.ImageDataActivity;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

public class ImagePicker {
    public static final String INTENT_RESULT_DATA = "ImageBeans";
    private int outputX;
    private int outputY;
    private String cachePath;

    public ImagePicker pickType(ImagePickType pickType) {
        return this;
    }

    public ImagePicker maxNum(int maxNum) {
        return this;
    }

    public ImagePicker needCamera(boolean needCamera) {
        return this;
    }

    /**
     * aspectX and aspectY are ignored here; the picking screen crops to the outputX:outputY ratio,
     * while the library uses them for its crop frame.
     */
    public ImagePicker doCrop(int aspectX, int aspectY, int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
        return this;
    }

    public ImagePicker cachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public ImagePicker displayer(GlideImagePickerDisplayer displayer) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageDataActivity.class);
        intent.putExtra(ImageDataActivity.EXTRA_CACHE_PATH, cachePath);
        intent.putExtra(ImageDataActivity.EXTRA_OUTPUT_X, outputX);
        intent.putExtra(ImageDataActivity.EXTRA_OUTPUT_Y, outputY);
        activity.startActivityForResult(intent, requestCode);
    }
}
