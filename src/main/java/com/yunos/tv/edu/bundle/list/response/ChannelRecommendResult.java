/*
 * Plain data holder for a channel recommendation: its id and name, backgroundPic, recBg, layout
 * and type, the Recommend items, sub nodes, and package pricing through pkgId and pkgCharge. Every
 * accessor just reads or writes its field, with no checks or derived values.
 */
package com.yunos.tv.edu.bundle.list.response;

import com.yunos.tv.edu.business.entity.mtop.Recommend;
import com.yunos.tv.edu.business.entity.ChannelSubNode;

import java.util.List;

public class ChannelRecommendResult {

    /**
     * A boxed Long, so it can be null when absent, unlike the primitive pkgId, which defaults to
     * 0.
     */
    private Long id;
    private String name;
    private String backgroundPic;
    private List<Recommend> recommendList;
    private long pkgId;
    private PkgCharge pkgCharge;
    /**
     * type and layout are primitives and read 0 when never set.
     */
    private int type;
	private String recBg;
	private int layout;
    /**
     * This is the business.entity ChannelSubNode, not the responsedata type that CateTabAdapter
     * takes, so these lists need converting before that adapter can use them.
     */
    private List<ChannelSubNode> subNodeList;

	public List<ChannelSubNode> getSubNodeList() {
		return subNodeList;
	}

	public void setSubNodeList(List<ChannelSubNode> subNodeList) {
		this.subNodeList = subNodeList;
	}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.backgroundPic = backgroundPic;
    }

    public List<Recommend> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<Recommend> recommendList) {
        this.recommendList = recommendList;
    }

    public long getPkgId() {
        return pkgId;
    }

    public void setPkgId(long pkgId) {
        this.pkgId = pkgId;
    }

    public PkgCharge getPkgCharge() {
        return pkgCharge;
    }

    public void setPkgCharge(PkgCharge pkgCharge) {
        this.pkgCharge = pkgCharge;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

	public String getRecBg() {
		return recBg;
	}

	public void setRecBg(String recBg) {
		this.recBg = recBg;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}
}
