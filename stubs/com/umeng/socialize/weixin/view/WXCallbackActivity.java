// Stand-in for the Umeng social SDK's WeChat callback screen, the base of the app's WXEntryActivity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
