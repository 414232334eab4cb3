package com.elvolix.activity;

import android.app.Activity;

public class GroupUserListActivity extends Activity {
}
