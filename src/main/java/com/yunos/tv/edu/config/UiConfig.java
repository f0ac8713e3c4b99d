package com.yunos.tv.edu.config;

/**
 * Frame counts of the focus animations.
 */
public class UiConfig {
    public static final int SCALE_FRAME_RATE = 5;
    public static final int FOCUS_FRAME_RATE = 5;
}
