/*
 * Stand-in for the Umeng analytics SDK (not served): there is nothing to encrypt.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
