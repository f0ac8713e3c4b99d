package com.ut.mini;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's page-properties interface: a screen that implements it hands
 * its page properties, to which a tracked click adds its own.
 */
public interface b {
    Map<String, String> MD();
}
