package com.dorvonix.datacubeper.ui.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scan screen of zxing-android-embedded, declared in the app's manifest with its own
 * orientation (portrait) instead of the library's landscape one.
 */
public class MyCaptureActivity extends CaptureActivity {
}
