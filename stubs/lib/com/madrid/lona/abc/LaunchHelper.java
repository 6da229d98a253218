// Stand-in for LaunchHelper of the com.madrid.lona.abc ad/promotion helper (not that helper,
// which is not rebuilt): starting it does nothing.
package com.madrid.lona.abc;

import android.app.Activity;

public class LaunchHelper {

    public static void start(Activity activity) {
    }
}
