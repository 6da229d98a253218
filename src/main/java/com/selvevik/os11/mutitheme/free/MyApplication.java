/*
 * Initialises Realm when the application process starts, before any of its activities are created.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
