// Stand-in for lwkandroid ImagePicker's GlideImagePickerDisplayer: shows a picture through Glide.
package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideImagePickerDisplayer {
    public void display(Context context, String url, ImageView imageView, int maxWidth, int maxHeight) {
        Glide.with(context).load(url).apply(new RequestOptions().override(maxWidth, maxHeight).fitCenter()).into(imageView);
    }
}
