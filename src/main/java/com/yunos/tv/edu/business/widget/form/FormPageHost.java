package com.yunos.tv.edu.business.widget.form;

/**
 * The page a form lives on: the names its clicks are reported under, and the key gate that the
 * form closes while its tiles scroll.
 */
public interface FormPageHost {
    String getPageName();

    String getClickEventName();

    void setCanDispatchKeyEvent(boolean canDispatchKeyEvent);
}
