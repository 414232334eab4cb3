/*
 * Activity that adds nothing to the WXCallbackActivity it extends.
 */
package com.telbeto.ui.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
