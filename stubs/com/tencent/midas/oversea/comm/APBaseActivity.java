package com.tencent.midas.oversea.comm;

import android.app.Activity;

/** Stand-in for the base of Midas' pay screens. */
public class APBaseActivity extends Activity {
}
