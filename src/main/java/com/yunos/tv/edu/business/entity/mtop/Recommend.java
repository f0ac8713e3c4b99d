package com.yunos.tv.edu.business.entity.mtop;

import com.yunos.tv.edu.base.mtopresponse.dao.mtop.IMTopDataObject;

/**
 * A recommend tile: its layout slot, its position and the item it shows.
 */
public class Recommend implements IMTopDataObject {
    private int layoutId;
    private RecommendPosition position;
    private RecommendItem selectItem;

    public int getLayoutId() {
        return layoutId;
    }

    public RecommendPosition getPosition() {
        return position;
    }

    public RecommendItem getSelectItem() {
        return selectItem;
    }
}
