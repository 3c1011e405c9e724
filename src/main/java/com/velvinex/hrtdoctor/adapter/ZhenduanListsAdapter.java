/*
 * Binds each Zhenduan into a view_item_zhenduanlist row that shows only its content text.
 */
package com.velvinex.hrtdoctor.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Zhenduan;

public class ZhenduanListsAdapter extends BaseQuickAdapter<Zhenduan, BaseViewHolder> {
    public ZhenduanListsAdapter(){
        super(R.layout.view_item_zhenduanlist, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Zhenduan zhenduan) {
       // The content field is the only value this row displays.
       baseViewHolder.setText(R.id.content, zhenduan.getContent());
    }
}
