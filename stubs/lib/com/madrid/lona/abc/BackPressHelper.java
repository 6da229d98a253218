// Stand-in for BackPressHelper of the com.madrid.lona.abc ad/promotion helper (not that helper,
// which is not rebuilt): it never takes over the back press.
package com.madrid.lona.abc;

import android.content.Context;

public class BackPressHelper {

    public static BackPressHelper getInstance(Context context) {
        return new BackPressHelper();
    }

    public boolean handleBackPress() {
        return false;
    }
}
