package com.yunos.tv.edu.base.utils;

import java.util.Locale;

/**
 * Quality suffixes for image URLs: the image server answers "name.png" + suffix with the image
 * in that quality.
 */
public class ImageUrlUtils {
    public static final String SUFFIX_HIGH_QUALITY = "_q90.jpg";
    public static final String SUFFIX_NORMAL_QUALITY = "_q75.jpg";

    /** An http(s) URL of a .png or .jpg image. */
    public static boolean supportsSuffix(String url) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.endsWith(".png") || lower.endsWith(".jpg");
    }
}
