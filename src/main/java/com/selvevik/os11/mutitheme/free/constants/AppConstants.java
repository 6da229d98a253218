/*
 * Holds shared constants: a notification id, preference and extra keys, theme and selection
 * defaults, and request codes that tell a camera result from a picked image.
 */
package com.selvevik.os11.mutitheme.free.constants;

public class AppConstants {

    public final static int NOTIFICATION_ID = 12342;

    public static final String KEY_LOGIN = "key_login";
    public static final String KEY_THREAD_ID = "thread_id";

    public static final String KEY_SMS_ID = "key_sms_id";

    //request to pick photo from other apps
    public static final int PICK_IMAGE_REQUEST = 1;
    public static final int CAMERA_REQUEST = 2;

    public static final int PAGE_COUNT = 6;

    //default theme key
    public static final String DEFAULT_THEME_KEY = "theme_default";

    public static final int NO_SELECTION = 0;
}
