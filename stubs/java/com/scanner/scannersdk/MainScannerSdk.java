package com.scanner.scannersdk;

import android.app.Application;

/**
 * Stand-in for the Bluetooth scanner's SDK, a device that can't be had here. The real SDK posts
 * each read on EventBus as an SdkMessage; here a test or the start posts one.
 */
public class MainScannerSdk {

    private static MainScannerSdk instance;

    private int model;

    public static void initSdk(Application application) {
        if (instance == null) {
            instance = new MainScannerSdk();
        }
    }

    public static MainScannerSdk getInstence() {
        return instance;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
