package com.yunos.tv.edu.bi.service.nav;

/**
 * Tracking info handed to the next screen.
 */
public class TBSInfo {
    public String tbsSpm;
}
