package com.yunos.tv.edu.base.mtopresponse.dao.mtop;

/**
 * Marks a class as the data of a gateway reply.
 */
public interface IMTopDataObject {
}
