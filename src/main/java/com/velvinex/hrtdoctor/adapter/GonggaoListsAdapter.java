/*
 * Binds each Gonggao into a view_item_gonggaolist row, showing only its content and creation time.
 */
package com.velvinex.hrtdoctor.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Gonggao;

public class GonggaoListsAdapter extends BaseQuickAdapter<Gonggao, BaseViewHolder> {
    /**
     * null is passed as the initial data list.
     */
    public GonggaoListsAdapter(){
        super(R.layout.view_item_gonggaolist, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Gonggao gonggao) {
        baseViewHolder.setText(R.id.content, gonggao.getContent());
        baseViewHolder.setText(R.id.create_time, gonggao.getCreate_time());
    }
}
