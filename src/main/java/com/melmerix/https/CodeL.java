/*
 * Defines string constants used when talking to the server: names of remote operations for
 * accounts, login, diet records, users, data sync, questions and account binding, plus the
 * server's response codes and the device type codes. The class holds only public static final
 * fields, so it has no state. Every value is a String, so codes that look numeric, such as "0108",
 * must match exactly, leading zeros included.
 */
package com.melmerix.https;

public class CodeL {
	
	/*------------------------------------------------接口地址常量-------------------------------------------------*/
	public static final String BS_CREATE_ACCOUNT = "pCreateAccount";//创建帐号
	/**
	 * The WeChat variants work from an OpenID rather than the regular account credentials.
	 */
	public static final String BS_CREATE_WECHAT_ID_ACCOUNT = "pCreateWechatIDAccount";//创建微信OpenID帐号
	public static final String BS_EDIT_ACCOUNT = "pEditAccount";//修改帐号
	public static final String BS_GET_ACCOUNTS = "pGetAccount";//获取所有帐号
	public static final String BS_CHANGE_PASSWORD = "pChangePassword";//修改密码
	public static final String BS_RESET_PASSWORD= "pResetPassword";//重置密码
	public static final String BS_LOGIN = "pLogin";//登陆
	public static final String BS_WECHAT_LOGIN = "pLoginFromWechatID";//通过微信OpenID登录
	public static final String BS_LOGIN_OUT = "pLogout";//退出登陆
	public static final String BS_CREATE_RECORD = "pCreateRecord";//新建饮食记录
	public static final String BS_EDIT_RECORD = "pEditRecord";//编辑饮食记录
	public static final String BS_DEL_RECORD = "pDelRecord";//删除饮食记录
	public static final String BS_GET_RECORDS = "pGetRecords";//获取饮食记录
	/**
	 * pGetRecord and pGetRecords differ only by the trailing s, and both carry the same
	 * description, so choose by the exact name.
	 */
	public static final String BS_GET_RECORD = "pGetRecord";//获取饮食记录
	public static final String BS_CREATE_USER = "pCreateUser";//新建用户
	public static final String BS_EDIT_USER = "pEditUser";//编辑用户
	public static final String BS_DELETE_USER = "pDelUser";//删除用户
	public static final String BS_GET_USERS = "pGetUsers";//获取用户
	public static final String BS_GETVERSION_DATA = "pGetVersionData";//获取同步数据
	public static final String BS_GET_VERSION = "pGetVersion";//获取同步数据版本
	public static final String BS_GETQUESTIONS = "pGetQuestions";//获取问题
	public static final String BS_GETQUESTION= "pGetQuestion";//获取问题
	public static final String BS_SEND_VERIFY_CODE= "pSendVerifyCode";//发送验证码
	/**
	 * Binding uses four separate operations (bind, confirm, cancel and unbind), each sent under
	 * its own name.
	 */
	public static final String BS_BIND_ACCOUNT= "pBindAccount";//关联账户
	public static final String BS_CONFIRM_BIND_ACCOUNT= "pConfirmBindAccount";//确认关联账户
	public static final String BS_CANCEL_BIND_ACCOUNT= "pCancelBindAccount";//取消绑定
	public static final String BS_UNBIND_ACCOUNT= "pUnbindAccount";//解除绑定
	public static final String BS_QUESTION = "pQuestion";//提交问题
	public static final String BS_QUESTION_SUPPLY = "pQuestionSupply";//补充问题的描述
	/*------------------------------------------------响应代码常量-------------------------------------------------*/
	/**
	 * 返回成功的响应代码
	 */
	public static final String RC_SUCCESS = "0";
	/**
	 * 没有数据
	 */
	public static final String RC_NO_DATA = "0108";  
	/**
	 * 返回的数据格式不正确
	 */
	public static final String RC_FAIL_DATA = "1151";  
	/*------------------------------------------------设备类型代码常量-------------------------------------------------*/
	/**
	 * 微信端（公众号）
	 */
	public static final String DM_HOME = "P000";
	/**
	 * Android手机终端
	 */
	public static final String DM_ANDROID_PHONE = "A001";
	/**
	 * Android平板终端
	 */
	public static final String DM_ANDROID_PAD = "A002";
	/**
	 * Android其他终端
	 */
	public static final String DM_ANDROID_OTHER= "A000";

}
