package com.yunos.tv.edu.business.widget.form;

/**
 * The page the forms report their clicks under.
 */
public interface FormPageHost {
    String getPageName();

    String getClickEventName();
}
