package com.yunos.tv.edu.business.entity.mtop;

import com.yunos.tv.edu.base.mtopresponse.dao.mtop.IMTopDataObject;

/**
 * An item of a grid or a recommend tile. type is an ObjectTypeEnum value; id is the id of what
 * the item opens (a program, or a channel for CHANNEL); picUrl is its picture.
 */
public class RecommendItem implements IMTopDataObject {
    private String type;
    private String id;
    private String name;
    private String programId;
    private String programName;
    private String picUrl;
    /** Set once the item's program is added to the black list. */
    public boolean inBlackList;
    /** The item's place in its list, set by the screen. */
    public int position;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
