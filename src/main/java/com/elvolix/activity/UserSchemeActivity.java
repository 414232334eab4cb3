package com.elvolix.activity;

import android.app.Activity;

public class UserSchemeActivity extends Activity {
}
