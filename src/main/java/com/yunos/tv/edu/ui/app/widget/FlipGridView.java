package com.yunos.tv.edu.ui.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * The toolkit's grid: Android's GridView, which moves its selection with the direction keys and
 * scrolls whole rows into view. Clicks and scroll state go to the toolkit's listeners; a move has
 * finished when no smooth scroll or fling is running.
 */
public class FlipGridView extends android.widget.GridView implements AdapterView<ListAdapter>, AbsBaseListView, ViewGroup {

    private AdapterView.OnItemClickListener mItemClickListener;
    private com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener mScrollListener;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public FlipGridView(Context context) {
        super(context);
        init();
    }

    public FlipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlipGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // the grid keeps the key focus and moves its selection; its item views never take it
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        super.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(FlipGridView.this, view, position, id);
                }
            }
        });
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(FlipGridView.this, scrollState);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(FlipGridView.this, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnScrollListener(com.yunos.tv.edu.ui.app.widget.focus.listener.OnScrollListener listener) {
        mScrollListener = listener;
    }

    public boolean isFlipFinished() {
        return mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * Whether a direction key would still move the selection (the rules of GridView's own
     * arrow handling).
     */
    public boolean canHandleKeyDownEvent(int keyCode, KeyEvent event) {
        int count = getCount();
        int selected = getSelectedItemPosition();
        if (selected == INVALID_POSITION) {
            return count > 0;
        }
        int columns = Math.max(1, getNumColumns());
        int rowStart = selected - selected % columns;
        int rowEnd = Math.min(rowStart + columns - 1, count - 1);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return rowStart > 0;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return rowEnd < count - 1;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return selected > rowStart;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return selected < rowEnd;
            default:
                return false;
        }
    }
}
