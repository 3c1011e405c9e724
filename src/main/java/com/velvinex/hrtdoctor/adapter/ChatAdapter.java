/*
 * Shows a list of ChatMsg items as sent or received chat rows in a RecyclerView. getItemViewType
 * compares each message's sender account with the account held by UserManager, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills it. Sent rows take their
 * name and avatar from HrtApplication.getUserinfo(), while received rows use the nickname and
 * avatar passed to the constructor. The constructor stores the caller's list itself, and both
 * getItemCount and binding read from it.
 */
package com.velvinex.hrtdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velvinex.hrtdoctor.HrtApplication;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.ChatMsg;
import com.velvinex.hrtdoctor.utils.CommonUtils;
import com.velvinex.hrtdoctor.utils.DateUtils;
import com.velvinex.hrtdoctor.utils.UserManager;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<ChatMsg> chatMsgList;
    private Context mContext;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder tests only for TYPE_SEND, so
     * any other value gets the receive layout.
     */
    private final static int TYPE_RECEIVED = 0;
    private final static int TYPE_SEND = 1;
    /**
     * Nickname and avatar of the other party, used only when binding received rows.
     */
    private String User_NickName;
    private String User_Avatar;
    public interface OnItemClickListener {    //回调点击（自定义监听）
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {   //回调长按（自定义监听）
        void onItemLongClick(View view, int position);
    }

    /**
     * Both listeners are optional; onBindViewHolder attaches item handlers only when a listener is
     * already set at bind time.
     */
    private ChatAdapter.OnItemLongClickListener  mOnItemLongClickListener;
    private ChatAdapter.OnItemClickListener mOnItemClickListener;

    public ChatAdapter(Context context, List<ChatMsg> chatMsgList,String user_NickName,String user_Avatar) {
        mLayoutInflater = LayoutInflater.from(context);
        this.chatMsgList=chatMsgList;
        this.mContext=context;
        this.User_NickName=user_NickName;
        this.User_Avatar=user_Avatar;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value getItemViewType returned for this position.
        if (viewType == TYPE_SEND) {
            View view = mLayoutInflater.inflate(R.layout.item_chat_send, parent, false);
            return new ChatSendViewHolder(view);
        }
        View view = mLayoutInflater.inflate(R.layout.item_chat_receive, parent, false);
        return new ChatAdapter.ChatReceiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder branches below read from this same message.
        ChatMsg chatMsg=chatMsgList.get(position);

        if (holder instanceof ChatSendViewHolder) {
            // The time text is set even when hidden, so a recycled holder never shows a stale time
            // once it becomes visible again.
            if(chatMsg.getShowTimestamp()){
                ((ChatSendViewHolder) holder).send_time.setVisibility(View.VISIBLE);
            }else{
                ((ChatSendViewHolder) holder).send_time.setVisibility(View.GONE);
            }
            ((ChatSendViewHolder) holder).send_time.setText(DateUtils.timeStamp2Date(chatMsg.getMsg().getTimestamp(),"MM-dd HH:mm"));
            ((ChatSendViewHolder) holder).account.setText(String.format("%s", HrtApplication.getUserinfo().getNickname()));
            // Corner radius comes from CommonUtils.dip2px(mContext, 10); the options object is
            // rebuilt on every bind.
            RequestOptions options = new RequestOptions()
                    .transforms(new RoundedCorners(CommonUtils.dip2px(mContext, 10)));
            // Glide shows passport_default_avatar if the current user's avatar fails to load.
            Glide.with(mContext).load(HrtApplication.getUserinfo().getAvatar())
                    .error(R.mipmap.passport_default_avatar)
                    .apply(options)
                    .into(((ChatSendViewHolder) holder).img_chat);
            // Each handled type sets visibility on both content views, because holders are reused
            // between rows of different types.
            String type = chatMsg.getBizType();
            switch (type){
                case "TEXT":
                    ((ChatSendViewHolder) holder).content_text.setText(new String(chatMsg.getMsg().getPayload()));
                    ((ChatSendViewHolder) holder).content_text.setVisibility(View.VISIBLE);
                    ((ChatSendViewHolder) holder).content_image.setVisibility(View.GONE);
                    break;
                case "PIC_FILE":
                    ((ChatSendViewHolder) holder).content_text.setVisibility(View.GONE);
                    ((ChatSendViewHolder) holder).content_image.setVisibility(View.VISIBLE);
                    // For PIC_FILE the payload, turned into a String, is the image source;
                    // loadingpic shows while loading and loaderrorpic on failure.
                    Glide.with(mContext).load(new String(chatMsg.getMsg().getPayload()))
                            .placeholder(R.mipmap.loadingpic)
                            .error(R.mipmap.loaderrorpic)
                            .into(((ChatSendViewHolder) holder).content_image);
                    break;
                // Any other biz type leaves the content views as the holder's earlier binding left
                // them.
                default:
                    break;
            }
        }


        // The receive branch also handles three consultation types, which use content_wenzhen with
        // a label in wenzhenleixing.
        if (holder instanceof ChatReceiveViewHolder) {
            if(chatMsg.getShowTimestamp()){
                ((ChatReceiveViewHolder) holder).send_time.setVisibility(View.VISIBLE);
            }else{
                ((ChatReceiveViewHolder) holder).send_time.setVisibility(View.GONE);
            }
            ((ChatReceiveViewHolder) holder).send_time.setText(DateUtils.timeStamp2Date(chatMsg.getMsg().getTimestamp(),"MM-dd HH:mm"));
            ((ChatReceiveViewHolder) holder).account.setText(String.format("%s", User_NickName));
            RequestOptions options = new RequestOptions()
                    .transforms(new RoundedCorners(CommonUtils.dip2px(mContext, 10)));
            // Received rows use the avatar given to the constructor, not the logged-in user's
            // avatar.
            Glide.with(mContext).load(User_Avatar)
                    .error(R.mipmap.passport_default_avatar)
                    .apply(options)
                    .into(((ChatReceiveViewHolder) holder).img_chat);
            // Every case below sets all three content views, so a reused holder never keeps a
            // block from its previous message.
            String type = chatMsg.getBizType();
            switch (type){
                case "TEXT":
                    ((ChatAdapter.ChatReceiveViewHolder) holder).content_text.setText(new String(chatMsg.getMsg().getPayload()));
                    ((ChatReceiveViewHolder) holder).content_text.setVisibility(View.VISIBLE);
                    ((ChatReceiveViewHolder) holder).content_image.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_wenzhen.setVisibility(View.GONE);
                    break;
                case "PIC_FILE":
                    ((ChatReceiveViewHolder) holder).content_text.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_image.setVisibility(View.VISIBLE);
                    ((ChatReceiveViewHolder) holder).content_wenzhen.setVisibility(View.GONE);
                    Glide.with(mContext).load(new String(chatMsg.getMsg().getPayload()))
                            .placeholder(R.mipmap.loadingpic)
                            .error(R.mipmap.loaderrorpic)
                            .into(((ChatAdapter.ChatReceiveViewHolder) holder).content_image);
                    break;
                // The three consultation cases differ only in the label text written to
                // wenzhenleixing.
                case "TUWEN_ZIXUN":
                    ((ChatReceiveViewHolder) holder).content_text.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_image.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_wenzhen.setVisibility(View.VISIBLE);
                    ((ChatReceiveViewHolder) holder).wenzhenleixing.setText("图文咨询");
                    break;
                case "TEL_ZIXUN":
                    ((ChatReceiveViewHolder) holder).content_text.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_image.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_wenzhen.setVisibility(View.VISIBLE);
                    ((ChatReceiveViewHolder) holder).wenzhenleixing.setText("电话咨询");
                    break;
                case "ZHENHOU_ZIXUN":
                    ((ChatReceiveViewHolder) holder).content_text.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_image.setVisibility(View.GONE);
                    ((ChatReceiveViewHolder) holder).content_wenzhen.setVisibility(View.VISIBLE);
                    ((ChatReceiveViewHolder) holder).wenzhenleixing.setText("诊后咨询");
                    break;
                default:
                    break;
            }
        }

        // The handler reads getLayoutPosition when clicked rather than capturing position, so it
        // reports where the row is at that moment.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                int pos = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder.itemView, pos);
            });
        }

        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(view -> {
                int pos = holder.getLayoutPosition();
                mOnItemLongClickListener.onItemLongClick(holder.itemView, pos);
                // Returning true consumes the long press, so a normal click is not also delivered
                // for it.
                return true;
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        ChatMsg chatMsg=chatMsgList.get(position);
        // A message whose fromAccount equals the logged-in account, e.g. both "a1", renders as
        // sent; every other sender renders as received.
        if(chatMsg.getFromAccount().equals(UserManager.getInstance().getAccount())){
            return TYPE_SEND;
        }
        return TYPE_RECEIVED;
    }

    @Override
    public int getItemCount() {
        return chatMsgList.size();
    }


    /**
     * Holds the views of item_chat_receive, including the consultation block that the send holder
     * lacks.
     */
    static class ChatReceiveViewHolder extends RecyclerView.ViewHolder {
        TextView account;
        ImageView img_chat;
        TextView send_time;
        TextView content_text;
        ImageView content_image;
        LinearLayout content_wenzhen;
        TextView wenzhenleixing;

        ChatReceiveViewHolder(final View view) {
            super(view);
            account = view.findViewById(R.id.account);
            img_chat = view.findViewById(R.id.img_chat);
            send_time = view.findViewById(R.id.send_time);
            content_text=view.findViewById(R.id.content_text);
            content_image=view.findViewById(R.id.content_image);
            content_wenzhen=view.findViewById(R.id.content_wenzhen);
            wenzhenleixing=view.findViewById(R.id.wenzhenleixing);
        }
    }

    /**
     * Holds the views of item_chat_send, which offers only text or image content.
     */
    static class ChatSendViewHolder extends RecyclerView.ViewHolder {
        TextView account;
        ImageView img_chat;
        TextView send_time;
        TextView content_text;
        ImageView content_image;

        ChatSendViewHolder(final View view) {
            super(view);
            account = view.findViewById(R.id.account);
            img_chat = view.findViewById(R.id.img_chat);
            send_time = view.findViewById(R.id.send_time);
            content_text=view.findViewById(R.id.content_text);
            content_image=view.findViewById(R.id.content_image);
        }
    }

    /**
     * Must be set before rows are bound to take effect on them.
     */
    public void setOnItemClickListener(ChatAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(ChatAdapter.OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
