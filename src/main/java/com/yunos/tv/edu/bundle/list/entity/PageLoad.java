/*
 * Tracks paged loading of totalCount items at PAGE_SIZE per page: which pages have arrived, which
 * are queued to load and which are being loaded. init must run before isCurrentPageLoaded or
 * setPageLoaded, because it allocates loadflag. init also clears the loading list but not the
 * queue, which only clear() empties. Pages are numbered from 1, and slot 0 is marked loaded up
 * front.
 */
package com.yunos.tv.edu.bundle.list.entity;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class PageLoad{
	/**
	 * 一页数据数量
	 */
	public static final int PAGE_SIZE = 40;

	public static final int LINE_COUNT = 4;

	/**
	 * 总记录数
	 */
	public  int totalCount = 0;
	/**
	 * 总页数
	 */
	public  int totalPage = 0;
	/**
	 * 页面加载标记
	 */
	public boolean[] loadflag;

	/**
	 * 待加载的页列表
	 */
	LinkedList<Integer> mWaitToLoadPageList = new LinkedList<Integer>();

	List<String> loadingList = new LinkedList<String>();

	public void init(int totalCount, boolean extension) {
		this.totalCount = totalCount;
		if(extension){
			// Extension mode counts (totalCount + 1) / 40 + 1 pages: 79 gives 3 and 40 gives 2.
			// Plain mode rounds up: 79 gives 2, 80 gives 2 and 0 gives 0.
			this.totalPage = (totalCount - 1 + 2) / PAGE_SIZE + 1;
		}else{
			this.totalPage = totalCount / PAGE_SIZE + ( (totalCount % PAGE_SIZE == 0) ? 0 : 1);
		}
		
		/**
		 * 所有页， 都未加载
		 */
		loadflag = new boolean[totalPage + 1];
		// The array has totalPage + 1 slots so page numbers index it directly; slot 0 is not a
		// real page.
		loadflag[0] = true;

		loadingList.clear();
	}

	/**
	 * 判断需要的指定页， 是否已经加载过了
	 *
	 * @param pn 页号
	 */
	public boolean isCurrentPageLoaded(int pn) {
		// Out-of-range page numbers read as not loaded instead of indexing past the array.
		if (pn < 0 || pn > totalPage) {
			return false;
		}
		return loadflag[pn];
	}
	/**
	 * 设置当前页已经被加载过了
	 */
	public void setPageLoaded(int pn) {
		if (pn < 0 || pn > totalPage) {
			return;
		}

		loadflag[pn] = true;
	}

	/**
	 * 向待加载列表中， 添加一个页
	 */
	public void push(int pn) {
        // LinkedList.push adds at the front and poll takes from the front, so the most recently
        // pushed page is served first.
        mWaitToLoadPageList.push(pn);
    }
	
	public int poll() {
        Log.d("aabb", "mWaitToLoadPageList:" + mWaitToLoadPageList);
        if(mWaitToLoadPageList.size() > 0){
            int pn = mWaitToLoadPageList.poll();
	        // A page number of 0 or below is removed but reported as -1, the same value an empty
	        // queue gives.
	        return pn > 0 ? pn : -1;
        }else{
            return -1;
        }
	}

	public void clear(){
		mWaitToLoadPageList.clear();
	}


	/**
	 * 添加加载页，用于标识本页正在加载
	 * @param pn
	 */
	public void addLoading(int pn){
		// Duplicates are kept. removeLoading drops one occurrence, so a page added twice stays
		// marked until it is removed twice.
		loadingList.add(String.valueOf(pn));
	}

	/**
	 * 标识页是否正在加载
	 * @param pn
	 * @return boolean 
	 */
	public boolean isLoading(int pn){
		return loadingList.indexOf(String.valueOf(pn)) != -1;
	}

	/**
	 * 加载完成后，删除本页的加载中标记
	 * @param pn
	 */
	public void removeLoading(int pn){
		loadingList.remove(String.valueOf(pn));
	}

}
