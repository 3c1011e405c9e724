/*
 * Binds each Yaopin into a view_item_yaopinitem grid cell with name and form, package description
 * and price per unit.
 */
package com.velvinex.hrtdoctor.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.Yaopin;

public class YaopinListsGridAdapter extends BaseQuickAdapter<Yaopin, BaseViewHolder> {
    public YaopinListsGridAdapter(){
        super(R.layout.view_item_yaopinitem, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Yaopin yaopin) {
       // Name and form are joined with a space.
       baseViewHolder.setText(R.id.name, String.format("%s %s",yaopin.getName(),yaopin.getXingzhuang()));
       // The package value "大包装" is shown alone; any other value gets spec and unit appended, e.g.
       // B, 10 and U give "B（10U）".
       if(yaopin.getBaozhuang().equals("大包装")){
           baseViewHolder.setText(R.id.baozhuangguige, String.format("%s",yaopin.getBaozhuang()));
       }else {
           baseViewHolder.setText(R.id.baozhuangguige, String.format("%s（%s%s）", yaopin.getBaozhuang(), yaopin.getGuige(), yaopin.getDanwei()));
       }
       // A price of "12.5" with unit U shows as "12.5元/U".
       baseViewHolder.setText(R.id.chufang_price,String.format("%s元/%s",yaopin.getChufang_price(),yaopin.getDanwei()));
    }
}
