package com.yunos.tv.edu.base;

/**
 * Names of the gateway APIs shared by several callers.
 */
public class ApiConstants {
    public static final String API_VIP_INFO = "mtop.yunos.alitv.child.vipInfo";
}
