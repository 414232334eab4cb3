package com.elvolix.activity;

import android.app.Activity;

public class SerChatActivity extends Activity {
}
