/*
 * Binds each Contact into a view_item_contactlist row with its name, mobile, patient type,
 * relation time, age label, sex icon and rounded avatar.
 */
package com.velvinex.hrtdoctor.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Contact;
import com.velvinex.hrtdoctor.utils.CommonUtils;

public class ContactListsAdapter extends BaseQuickAdapter<Contact, BaseViewHolder> {
    public ContactListsAdapter(){
        super(R.layout.view_item_contactlist, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Contact contact) {
        baseViewHolder.setText(R.id.nickname, contact.getUser_nickname());
        baseViewHolder.setText(R.id.mobile, contact.getMobile());
        baseViewHolder.setText(R.id.huanzheleixing,contact.getHuanzheleixing());
        baseViewHolder.setText(R.id.relationtime,contact.getRelationtime());
        // An age of 35 shows as "35岁"; zero or a negative age shows "未知" instead.
        if(contact.getAge()>0) {
            baseViewHolder.setText(R.id.age, String.format("%d岁", contact.getAge()));
        }else{
            baseViewHolder.setText(R.id.age, "未知");
        }
        // Only the exact value "男" gets icon_male; any other value, including an empty string,
        // gets icon_female.
        if(contact.getSex().equals("男")){
            baseViewHolder.getView(R.id.sex).setBackgroundResource(R.mipmap.icon_male);
        }else{
            baseViewHolder.getView(R.id.sex).setBackgroundResource(R.mipmap.icon_female);
        }
        // mContext is the base adapter's context field; the radius comes from
        // CommonUtils.dip2px(mContext, 10).
        RequestOptions options = new RequestOptions()
                .transforms(new RoundedCorners(CommonUtils.dip2px(mContext, 10)));
        // The avatar is fitted with fitCenter and then given rounded corners;
        // passport_default_avatar is shown if loading fails.
        Glide.with(mContext).load(contact.getAvatar())
                .fitCenter()
                .error(R.mipmap.passport_default_avatar)
                .apply(options)
                .into((ImageView) baseViewHolder.getView(R.id.avatar));
    }
}
