/*
 * Binds each ZixunEvent into a view_item_zixun_events row with user, consultation type, time,
 * status and content, plus an age label, a sex icon and a type background.
 */
package com.velvinex.hrtdoctor.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.ZixunEvent;

public class ZixunEventListsAdapter extends BaseQuickAdapter<ZixunEvent, BaseViewHolder> {
    public ZixunEventListsAdapter(){
        super(R.layout.view_item_zixun_events, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ZixunEvent zixunEvent) {
        baseViewHolder.setText(R.id.user_nickname, zixunEvent.getUser_nickname());
        baseViewHolder.setText(R.id.zixun_type, zixunEvent.getZixun_type());
        baseViewHolder.setText(R.id.create_time, zixunEvent.getCreate_time());
        baseViewHolder.setText(R.id.zixun_status, zixunEvent.getZixun_status());
        baseViewHolder.setText(R.id.zixun_content, zixunEvent.getZixun_content());
        // An age of 42 shows as "42岁"; zero or below shows "未知".
        if(zixunEvent.getAge()>0) {
            baseViewHolder.setText(R.id.age, String.format("%d岁", zixunEvent.getAge()));
        }else{
            baseViewHolder.setText(R.id.age, "未知");
        }
        // Only the exact value "男" gets icon_male; every other value gets icon_female.
        if(zixunEvent.getSex().equals("男")){
            baseViewHolder.getView(R.id.sex).setBackgroundResource(R.mipmap.icon_male);
        }else{
            baseViewHolder.getView(R.id.sex).setBackgroundResource(R.mipmap.icon_female);
        }
        // A message_type of exactly "text" uses bg_zixun_type; any other value uses
        // bg_zixun_type_on.
        if(zixunEvent.getMessage_type().equals("text")){
            baseViewHolder.getView(R.id.zixun_type).setBackgroundResource(R.drawable.bg_zixun_type);
        }else{
            baseViewHolder.getView(R.id.zixun_type).setBackgroundResource(R.drawable.bg_zixun_type_on);
        }
    }
}
