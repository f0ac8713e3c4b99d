package com.yunos.tv.edu.ui.app.widget;

/**
 * Scrolling containers of the toolkit. ALIGN_LINE scrolls whole lines into view.
 */
public interface SpringViewGroup {

    enum AlignMode {
        ALIGN_LINE
    }
}
