package com.yunos.tv.edu.ui.app.widget;

/**
 * The toolkit's container type. The toolkit's containers extend Android layouts, so this is an
 * interface they implement; it holds the View methods callers use through it.
 */
public interface ViewGroup {

    Object getTag();

    /**
     * Told after each layout pass of the container.
     */
    interface StateListener {
        void afterLayout();
    }
}
