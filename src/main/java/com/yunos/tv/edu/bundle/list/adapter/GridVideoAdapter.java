/*
 * Binds RecommendItem entries from mDataList into grid cells built from the child_recommend_item
 * layout. A new cell is inflated through mStyleInflater when one was given, otherwise through
 * mInflater, and gets a ChildDetailItemHolder as its tag. Each bind then hands that holder and the
 * item to the ChildDetailItemManager passed to the constructor. Touch events go to
 * c.processOnTouch, and touch-mode clicks become item clicks on the parent FlipGridView.
 */
package com.yunos.tv.edu.bundle.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.FlipGridView;
import com.yunos.tv.app.widget.style.inflater.a;
import com.yunos.tv.edu.adapter.EduBaseAdapter;
import com.yunos.tv.edu.bundle.list.R;
import com.yunos.tv.edu.manager.ChildDetailItemManager;
import com.yunos.tv.edu.mtop.entity.RecommendItem;
import com.yunos.tv.edu.player.c;

public class GridVideoAdapter extends EduBaseAdapter<RecommendItem> {
	public static final String TAG = "GridVideoAdapter";
	/**
	 * Optional; when null, cells are inflated with the base class's mInflater.
	 */
	protected a mStyleInflater = null;

	protected ChildDetailItemManager mItemManager;
    public GridVideoAdapter(Context context, ChildDetailItemManager manager,a _mStyleInflater) {
        super(context);
        mItemManager = manager;
		mStyleInflater = _mStyleInflater;
    }

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Positions without data return convertView unchanged, which may be null;
        // ExGridVideoAdapter pads the list so that every cell up to the total gets bound.
        if(mDataList == null || position >= mDataList.size() || position < 0){
            return convertView;
        }

        ChildDetailItemManager.ChildDetailItemHolder viewHolder;
        if(convertView == null){
			if (mStyleInflater != null) {
				convertView = mStyleInflater.a(R.layout.child_recommend_item,null);
			} else {
				convertView = mInflater.inflate(R.layout.child_recommend_item, null);
			}

			// The holder is created once per inflated view and fetched again through getTag on
			// every later bind.
			convertView.setTag(new ChildDetailItemManager.ChildDetailItemHolder(convertView));
			
			// Both listeners set during creation are replaced later in the same call, because
			// every bind installs its own pair.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return c.processOnTouch(v,event);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parent != null && v != null && v.isInTouchMode()) {
						((AdapterView) parent).performItemClick(v, position, position);
					}
				}
			});
		}

		viewHolder = (ChildDetailItemManager.ChildDetailItemHolder) convertView.getTag();
		RecommendItem item = (RecommendItem) getItem(position);
		// For padded cells this is a blank RecommendItem.
		mItemManager.a(viewHolder, item);
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return c.processOnTouch(v,event);
			}
		});
        // A fresh listener on each bind keeps the captured position in step with the item shown
        // now. The parent is cast to FlipGridView, so the adapter has to be attached to one.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(((FlipGridView) parent).isInTouchMode()) {
                    ((FlipGridView) parent).performItemClick(v, position, v.getId());
                }
            }
        });
        return convertView;
    }

	public ChildDetailItemManager getItemManager() {
		return mItemManager;
	}
}
