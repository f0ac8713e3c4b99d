package com.yunos.tv.edu.business.manager;

/**
 * What a form tells about a clicked item besides its recommend: its place in the form.
 */
public class ItemInfo {
    public int position;
}
