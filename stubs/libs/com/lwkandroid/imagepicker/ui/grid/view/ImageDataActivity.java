// Stand-in for lwkandroid ImagePicker's picking screen: asks the system chooser for an image, copies it into
// the cache path (center-cropped and scaled to the crop output size when one is set) and returns it as an
// ImageBean list.
package com.lwkandroid.imagepicker.ui.grid.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageDataActivity extends Activity {
    public static final String EXTRA_CACHE_PATH = "cachePath";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    private static final int REQUEST_CHOOSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            // The system chooser stands in for the library's own grid of device pictures, so one
            // picture at most comes back, never several.
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_CHOOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String dir = getIntent().getStringExtra(EXTRA_CACHE_PATH);
            File file = new File(dir != null ? dir : getCacheDir().getAbsolutePath(), "IMG_" + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                int outputX = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
                int outputY = getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0);
                // No crop screen here: for example, a 4000x3000 picture with a 300x300 output
                // keeps the centred 3000x3000 square, since w = min(4000, 3000*300/300), and is
                // then scaled to 300x300.
                if (outputX > 0 && outputY > 0) {
                    Bitmap src = BitmapFactory.decodeStream(in);
                    int w = Math.min(src.getWidth(), src.getHeight() * outputX / outputY);
                    int h = w * outputY / outputX;
                    Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
                    Bitmap.createScaledBitmap(cropped, outputX, outputY, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                ImageBean bean = new ImageBean();
                bean.setImagePath(file.getAbsolutePath());
                ArrayList<ImageBean> beans = new ArrayList<>();
                beans.add(bean);
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.INTENT_RESULT_DATA, beans));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
