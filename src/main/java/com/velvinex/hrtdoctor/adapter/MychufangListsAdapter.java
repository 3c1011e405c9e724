/*
 * Binds each Chufang into a view_item_chufang row with name, sex and age, order status, number,
 * issue time and amount.
 */
package com.velvinex.hrtdoctor.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Chufang;

public class MychufangListsAdapter extends BaseQuickAdapter<Chufang, BaseViewHolder> {
    public MychufangListsAdapter(){
        super(R.layout.view_item_chufang, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Chufang chufang) {
        baseViewHolder.setText(R.id.xingming, chufang.getXingming());
        // Sex and age are joined with one space, e.g. "A" and "30" give "A 30".
        baseViewHolder.setText(R.id.xingbienianling, String.format("%s %s",chufang.getXingbie(),chufang.getNianling()));
        baseViewHolder.setText(R.id.order_status, chufang.getOrder_status());
        // The label is concatenated into the format string before formatting, so only the single
        // %s receives the value.
        baseViewHolder.setText(R.id.sn, String.format("处方编号："+"%s",chufang.getSn()));
        baseViewHolder.setText(R.id.create_time, String.format("开方时间："+"%s",chufang.getCreate_time()));
        // An amount of "12.50" shows as "¥12.50".
        baseViewHolder.setText(R.id.order_amount, String.format("¥%s",chufang.getOrder_amount()));
    }
}
