package com.yunos.tv.edu.business.widget.form;

/**
 * Binds a form to its place in the FormManager.
 */
public class FormSelectListener {
    private final BaseForm form;

    public FormSelectListener(BaseForm form) {
        this.form = form;
    }

    public BaseForm getForm() {
        return form;
    }
}
