package com.velvinex.hrtdoctor.wxapi;

import android.app.Activity;

/**
 * Placeholder for WeChat's callback screen; still to be written.
 */
public class WXEntryActivity extends Activity {
}
