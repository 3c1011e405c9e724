/*
 * Binds each Zixun into a view_item_zixunlist row with nickname, time, content, a count badge,
 * optional age and sex, and a rounded avatar.
 */
package com.velvinex.hrtdoctor.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Zixun;
import com.velvinex.hrtdoctor.utils.CommonUtils;

public class ZixunListsAdapter extends BaseQuickAdapter<Zixun, BaseViewHolder> {
    public ZixunListsAdapter(){
        super(R.layout.view_item_zixunlist, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Zixun zixun) {
        baseViewHolder.setText(R.id.user_nickname, zixun.getUser_nickname());
        baseViewHolder.setText(R.id.create_time, zixun.getCreate_time());
        baseViewHolder.setText(R.id.zixun_content, zixun.getZixun_content());
        // The count text is always set, but the badge stays visible only for positive counts, e.g.
        // 3 shows "3" while 0 hides it.
        baseViewHolder.setText(R.id.zixuncount, String.valueOf(zixun.getZixuncount()));
        if(zixun.getZixuncount()>0) {
            baseViewHolder.getView(R.id.zixuncount).setVisibility(View.VISIBLE);
        }else{
            baseViewHolder.getView(R.id.zixuncount).setVisibility(View.GONE);
        }
        // A user_id above 0 fills in and shows the age and sex views; otherwise both are hidden
        // and their contents are left as they were.
        if(zixun.getUser_id()>0) {
            if (zixun.getAge() > 0) {
                // An age of 28 shows as "28岁"; zero or below shows "未知".
                baseViewHolder.setText(R.id.age, String.format("%d岁", zixun.getAge()));
            } else {
                baseViewHolder.setText(R.id.age, "未知");
            }
            // Only the exact value "男" gets icon_male; any other value gets icon_female.
            if (zixun.getSex().equals("男")) {
                baseViewHolder.getView(R.id.sex).setBackgroundResource(R.mipmap.icon_male);
            } else {
                baseViewHolder.getView(R.id.sex).setBackgroundResource(R.mipmap.icon_female);
            }
            baseViewHolder.getView(R.id.age).setVisibility(View.VISIBLE);
            baseViewHolder.getView(R.id.sex).setVisibility(View.VISIBLE);
        }else{
            baseViewHolder.getView(R.id.age).setVisibility(View.GONE);
            baseViewHolder.getView(R.id.sex).setVisibility(View.GONE);
        }
        // The radius comes from CommonUtils.dip2px(mContext, 10), and mContext is the base
        // adapter's context field.
        RequestOptions options = new RequestOptions()
                .transforms(new RoundedCorners(CommonUtils.dip2px(mContext, 10)));
        // The avatar is fitted with fitCenter, then rounded; passport_default_avatar is shown if
        // loading fails.
        Glide.with(mContext).load(zixun.getAvatar())
                .fitCenter()
                .error(R.mipmap.passport_default_avatar)
                .apply(options)
                .into((ImageView) baseViewHolder.getView(R.id.avatar));
    }
}
