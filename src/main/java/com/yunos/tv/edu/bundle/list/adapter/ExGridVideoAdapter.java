/*
 * Lets the grid hold totalCount cells before all of their data has arrived. setDataList stores the
 * loaded items through the parent class and then pads mDataList with blank RecommendItem objects
 * up to totalCount.
 */
package com.yunos.tv.edu.bundle.list.adapter;

import android.content.Context;

import com.yunos.tv.app.widget.style.inflater.a;
import com.yunos.tv.edu.manager.ChildDetailItemManager;
import com.yunos.tv.edu.mtop.entity.RecommendItem;

import java.util.ArrayList;
import java.util.List;

public class ExGridVideoAdapter extends GridVideoAdapter{
    public ExGridVideoAdapter(Context context, ChildDetailItemManager manager, a _mStyleInflater) {
        super(context, manager, _mStyleInflater);
    }

    /**
     * When counts is zero or negative, the loop adds nothing, so a list already at or past the
     * total is left as it is.
     */
    void addEmptyData(int counts){
        if(mDataList == null){
            mDataList = new ArrayList<>();
        }
        for(int i = 0;i < counts;i++){
            // 占位数据：否则 getView 会因为 position >= mDataList.size() 而不设置视图和事件
            mDataList.add(new RecommendItem());
        }
    }

    public void setDataList(List<RecommendItem> dataList,int totalCount){
        super.setDataList(dataList);
        // The padding is the gap left after the parent has stored the list: if getCount() then
        // reports 40 and totalCount is 100, 60 blank items are appended.
        addEmptyData(totalCount - getCount() );
    }
}
