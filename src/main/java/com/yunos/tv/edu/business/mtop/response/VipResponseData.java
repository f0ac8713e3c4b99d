/*
 * Carries one boolean, vip, parsed from a gateway response.
 */
package com.yunos.tv.edu.business.mtop.response;

import com.yunos.tv.edu.base.mtopresponse.dao.mtop.IMTopDataObject;

public class VipResponseData implements IMTopDataObject {
    public boolean vip;
}
