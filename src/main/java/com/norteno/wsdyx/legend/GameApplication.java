package com.norteno.wsdyx.legend;

import android.app.Application;

/**
 * Sets up xUtils, whose HTTP client MainActivity.doLogin uses.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        org.xutils.x.Ext.init(this);
    }
}
