package com.yunos.tv.edu.business.widget.form;

/**
 * The screen that holds the forms: key dispatch is blocked while a form's content scrolls, so a
 * form is not switched half way.
 */
public interface FormHost {
    boolean getCanDispatchKeyEvent();

    void setCanDispatchKeyEvent(boolean canDispatchKeyEvent);
}
