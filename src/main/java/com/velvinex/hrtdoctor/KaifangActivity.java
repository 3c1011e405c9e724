package com.velvinex.hrtdoctor;

/**
 * Placeholder so callers compile; the screen itself is still to be written.
 */
public class KaifangActivity extends BaseNewActivity {
}
