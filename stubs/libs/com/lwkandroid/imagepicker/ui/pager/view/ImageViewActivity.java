// Stand-in for lwkandroid ImagePicker's ImageViewActivity: pages through the given pictures, each shown in
// an ImageView through GlideImagePickerDisplayer.
package com.lwkandroid.imagepicker.ui.pager.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

import java.util.ArrayList;

public class ImageViewActivity extends Activity {
    private static final String EXTRA_DATA = "dataList";
    private static final String EXTRA_POSITION = "curPosition";

    public static void start(Activity activity, ArrayList<ImageBean> dataList, int curPosition) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_DATA, dataList);
        intent.putExtra(EXTRA_POSITION, curPosition);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<ImageBean> dataList = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        final GlideImagePickerDisplayer displayer = new GlideImagePickerDisplayer();
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain ImageView here, without the pinch zoom of the library's
                // viewer.
                ImageView imageView = new ImageView(ImageViewActivity.this);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                displayer.display(ImageViewActivity.this, dataList.get(position).getImagePath(), imageView, width, height);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
