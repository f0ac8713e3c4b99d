package com.yunos.tv.edu.business.widget.form;

/**
 * The screen that holds the FormManager: while it blocks keys, the forms are not switched.
 */
public interface FormHost {
    boolean getCanDispatchKeyEvent();
}
