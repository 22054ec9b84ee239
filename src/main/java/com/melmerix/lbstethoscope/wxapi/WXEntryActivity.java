package com.melmerix.lbstethoscope.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Description:微信回调界面
 *
 */

public class WXEntryActivity extends WXCallbackActivity {

}
