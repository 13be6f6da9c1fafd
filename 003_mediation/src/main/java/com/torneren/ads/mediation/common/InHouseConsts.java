/*
 * Four string constants whose values differ from their field names; APP_NAME, for instance, is
 * "store_id".
 */
package com.torneren.ads.mediation.common;

public class InHouseConsts {
    public static final String AUTHORITY = "com.torneren.inhouse.tracking";
    public static final String APP_NAME = "store_id";
    public static final String APP_CLICK = "click_id";
    public static final String APP_PATH = "apps";
}
