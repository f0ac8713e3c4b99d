package com.yunos.tv.edu.ui.app.widget;

/**
 * The toolkit's list view type; its item views take {@link LayoutParams}.
 */
public interface AbsBaseListView {

    class LayoutParams extends android.widget.AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
