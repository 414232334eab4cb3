package com.elvolix.activity;

import android.app.Activity;

public class PositionDetailedInfoActivity extends Activity {
}
