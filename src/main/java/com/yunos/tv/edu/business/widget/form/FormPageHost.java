package com.yunos.tv.edu.business.widget.form;

/**
 * The page a form lives on: the form closes its key gate while its tiles scroll, so that the
 * forms are not switched half way.
 */
public interface FormPageHost {
    void setCanDispatchKeyEvent(boolean canDispatchKeyEvent);
}
