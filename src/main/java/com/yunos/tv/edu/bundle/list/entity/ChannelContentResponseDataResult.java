/*
 * Mutable holder for one channel's content: its id, name, background picture, paging flag,
 * overAgeCount and recommended items, usable wherever IMTopDataObject is expected.
 */
package com.yunos.tv.edu.bundle.list.entity;

import com.yunos.tv.edu.base.mtopresponse.dao.mtop.IMTopDataObject;
import com.yunos.tv.edu.business.entity.mtop.RecommendItem;

import java.util.List;

public class ChannelContentResponseDataResult implements IMTopDataObject {
	private String backgroundPic;
	/**
	 * Defaults to false until set; callers read it through isHasNext.
	 */
	private boolean hasNext;
	private int id;
	private List<RecommendItem> itemList;
	private int overAgeCount;
	private String name;


	public String getBackgroundPic() {
		return backgroundPic;
	}
	public void setBackgroundPic(String backgroundPic) {
		this.backgroundPic = backgroundPic;
	}
	public boolean isHasNext() {
		return hasNext;
	}
	public void setHasNext(boolean isHasNext) {
		this.hasNext = isHasNext;
	}

	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}

	/**
	 * Returns the stored list itself, so caller changes show here; null until setItemList is
	 * called.
	 */
	public List<RecommendItem>getItemList(){
		return itemList;
	}
	public void setItemList(List<RecommendItem> itemList){
		this.itemList = itemList;
	}

	public int getOverAgeCount(){
		return overAgeCount;
	}
	public void setOverAgeCount(int overAgeCount){
		this.overAgeCount = overAgeCount;
	}

	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}
}
