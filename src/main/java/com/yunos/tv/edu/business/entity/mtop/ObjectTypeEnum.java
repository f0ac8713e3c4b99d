package com.yunos.tv.edu.business.entity.mtop;

/**
 * The type of an item, as the gateway names it in the item's "type".
 */
public enum ObjectTypeEnum {
    PROGRAM("PROGRAM"),
    PROGRAMS("PROGRAMS"),
    CHANNEL("CHANNEL");

    private final String value;

    ObjectTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
