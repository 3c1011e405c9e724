/*
 * Binds each Message into a view_item_message row and styles it by read state, using darker text
 * and a visible hongdian view for unread items.
 */
package com.velvinex.hrtdoctor.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Message;

public class MessageListsAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {
    public MessageListsAdapter(){
        super(R.layout.view_item_message, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Message message) {
        // The title goes into the type view and the content into the title view.
        baseViewHolder.setText(R.id.type, message.getTitle());
        baseViewHolder.setText(R.id.addtime, message.getCreate_time());
        baseViewHolder.setText(R.id.title, message.getContent());
        // is_read equal to 0 counts as unread; any other value is styled as read.
        if(message.getIs_read() == 0){
            ((TextView)baseViewHolder.getView(R.id.type)).setTextColor(Color.parseColor("#333333"));
            ((TextView)baseViewHolder.getView(R.id.title)).setTextColor(Color.parseColor("#555555"));
            // Both branches set both text colours and the hongdian visibility, so a recycled row
            // never keeps the styling of the item it showed before.
            baseViewHolder.getView(R.id.hongdian).setVisibility(View.VISIBLE);
        }else{
            ((TextView)baseViewHolder.getView(R.id.type)).setTextColor(Color.parseColor("#777777"));
            ((TextView)baseViewHolder.getView(R.id.title)).setTextColor(Color.parseColor("#888888"));
            baseViewHolder.getView(R.id.hongdian).setVisibility(View.GONE);
        }
    }
}
