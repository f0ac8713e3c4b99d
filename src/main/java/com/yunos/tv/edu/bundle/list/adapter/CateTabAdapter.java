/*
 * Supplies the rows of a tab list, one per ChannelSubNode in catalogList. The constructor picks
 * the row height from the icon type once. setCatalogList replaces the list, addCatalogList appends
 * to it, and getCount, getItem and getView read whatever list is current. In topic mode each new
 * row gets extra top padding and a fixed-size name view, and each bind loads the item's icon
 * asynchronously into that view's background; otherwise the row shows the item's name as text.
 * Clicks made in touch mode are passed to the parent ListView as item clicks, offset by its header
 * count.
 */
package com.yunos.tv.edu.bundle.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yunos.tv.app.widget.ListView;
import com.yunos.tv.edu.bundle.list.R;
import com.yunos.tv.edu.imageloader.BitmapLoaderUtil;
import com.yunos.tv.edu.player.c;
import com.yunos.tv.edu.responsedata.ChannelSubNode;
import com.yunos.tv.edu.utils.p;

import java.util.ArrayList;
import java.util.List;

public class CateTabAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	/**
	 * Set once in the constructor. True builds icon rows and false builds text rows, so a recycled
	 * view always matches the current mode.
	 */
	boolean mIsTopic;
	List<ChannelSubNode> catalogList = new ArrayList<ChannelSubNode>();
	/**
	 * Height given to the name view of topic rows: TOPIC_ICON_MIN_HEIGHT for ICON_TYPE_SMALL,
	 * TOPIC_ICON_MAX_HEIGHT otherwise.
	 */
	int mViewHeight;
	Context mContext;

	/**
	 * Instance initialisers run before the constructor body, so these sizes are ready when the
	 * constructor picks mViewHeight.
	 */
	int TOPIC_ICON_MAX_HEIGHT = p.getDimension(R.dimen.yingshi_tablist_item_text_topic_max_height);
	int TOPIC_ICON_MIN_HEIGHT = p.getDimension(R.dimen.yingshi_tablist_item_text_topic_min_height);
	int TOPIC_ICON_MAX_WIDTH = p.getDimension(R.dimen.yingshi_tablist_item_text_topic_width);
	static final int ICON_TYPE_SMALL = 2;
	static final int ICON_TYPE_BIG = 1;

	public CateTabAdapter(Context context,boolean _isTopic,int iconType){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mIsTopic = _isTopic;
		// Only the value 2 picks the small height; 1 and any other value get the big one.
		if(iconType == ICON_TYPE_SMALL) {
			mViewHeight = TOPIC_ICON_MIN_HEIGHT;
		} else {
			mViewHeight = TOPIC_ICON_MAX_HEIGHT;
		}
	}

	public void setCatalogList(List<ChannelSubNode> list) {
		// Keeps the caller's list reference itself, so later addCatalogList calls append into that
		// same list; null makes getCount return 0.
		catalogList = list;
	}
	/**
	 * Passing null empties the adapter: catalogList becomes null and getCount returns 0. A later
	 * list then starts a new one.
	 */
	public void addCatalogList(List<ChannelSubNode> list) {
		if(list != null) {
			// Recreates a list after a null reset, so appending works again.
			if(catalogList == null) {
				catalogList = new ArrayList<ChannelSubNode>();
			}
			catalogList.addAll(list);
		}else{
			setCatalogList(list);
		}
	}

	@Override
	public int getCount() {
		return null == catalogList ? 0 : catalogList.size();
	}

	@Override
	public ChannelSubNode getItem(int position) {
		return null == catalogList ? null : catalogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so ids can't be used to tell rows apart.
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A missing list or an out-of-range position produces no view at all.
		if(null == catalogList || position < 0 || position >= catalogList.size()){
			return null;
		}
		// Inflation, topic sizing and the touch listener happen only for a new view; recycled
		// views keep what they got here.
		if(convertView == null){	
			convertView = mInflater.inflate(R.layout.child_item_list_tab, null);
			if(mIsTopic) {
				convertView.setPadding(0, p.getDimension(R.dimen.yingshi_tablist_item_topic_ptop),0,0);
				TextView catalogNameView = (TextView)convertView.findViewById(R.id.catalog_name);
				catalogNameView.getLayoutParams().height = mViewHeight;
				catalogNameView.getLayoutParams().width = TOPIC_ICON_MAX_WIDTH;
			}
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return c.processOnTouch(v,event);
				}
			});
		}
		// Set on every bind, so a recycled view reports the position it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only touch-mode clicks are forwarded. The position is shifted because ListView
				// positions count header views: item 3 with one header is reported as position 4.
				if (parent != null && v != null && v.isInTouchMode()) {
					((ListView) parent).performItemClick(v, position + ((ListView) parent).getHeaderViewsCount(), v.getId());
				}
			}
		});

		final ChannelSubNode catalogItemData = getItem(position);
		// A null element in the list leaves the row with its click listener but no tag, text or
		// icon.
		if(null == catalogItemData){
			return convertView;
		}
		
		// Records which item the view shows now; the icon callback compares against this tag
		// before drawing.
		convertView.setTag(catalogItemData);
		final View itemView = convertView;
		
		TextView catalogNameView = (TextView)convertView.findViewById(R.id.catalog_name);

		if(mIsTopic) {
			// The placeholder is set before the load starts, so a recycled view doesn't keep the
			// previous item's icon while the new one arrives.
			catalogNameView.setBackgroundDrawable(p.getDrawable(R.drawable.no_data_drawable_round_corners));
			BitmapLoaderUtil.loadBitmap(catalogItemData.getIcon(), new BitmapLoaderUtil.b() {
				@Override
				public void onSuccess(Uri uri, BitmapLoaderUtil.a result) {
					if(null != result) {
						Bitmap bitmap = result.b();
						if(null != bitmap && !bitmap.isRecycled()) {
							// A view rebound to another item meanwhile keeps that item's icon.
							if(null != catalogNameView && itemView.getTag() == catalogItemData) {
								catalogNameView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),bitmap));
							}
						}
					}
				}
			});
		} else {
			// Text rows only set the name; no icon is loaded.
			catalogNameView.setText(catalogItemData.getName());
		}
		return convertView;
	}

}
