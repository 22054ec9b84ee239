/*
 * Receives JPush broadcasts, logs each one, and for custom messages turns the JSON in the extra
 * field into either an in-app broadcast or a system notification. The integer "type" selects the
 * case: 1 builds a bind-request notice, 2 and 3 report agree and refuse, 4 reports a listen
 * result, and 5 fetches a question from the server and stores it locally before replying. The
 * mNoticeEntity field is recreated for each custom message, filled by one of the builder methods,
 * and passed to MyNotificationManager. For type 5, replyAction builds and posts the notice once
 * the fetch task succeeds. Whether the app is in the foreground, and whether the stored RoleID
 * matches a user id in the payload, decide between broadcast and notification.
 */
package com.melmerix.lbstethoscope.jpush;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.GetQuestionTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.QuestionDaoImpl;
import com.melmerix.db.impl.QuestionSupplyDaoImpl;
import com.melmerix.db.util.DBHelper;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;
import com.melmerix.lbstethoscope.InquiryTalkActivity;
import com.melmerix.lbstethoscope.NetListenDetailActivity;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.RefuseBoundActivity;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.util.CommUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.notification.MyNotificationManager;
import com.melmerix.notification.NoticeEntity;
import com.melmerix.notification.NoticeInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";

	/**
	 * Context of the most recent onReceive. The builders and the question task use it, including
	 * from the task callback after onReceive has returned.
	 */
	private Context mContext;

	
	/**
	 * Replaced with a new entity for each custom message. The builders attach their NoticeInfo to
	 * it, and replyAction reads it again after the async fetch.
	 */
	private NoticeEntity mNoticeEntity = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		// Extras are read before the action is checked, so printBundle calls bundle.keySet() for
		// every action.
		Log.d(TAG,
				"[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
			// Only custom messages reach the JSON dispatch; notification, open, rich-push and
			// connection events are only logged.
			getDataFromBundle(bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The connection state comes from the intent itself and defaults to false when the
			// extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}



	/**
	 * Builds one line per extra. The notification id is read as an int and the connection flag as
	 * a boolean because those values are not strings. Every other key is read with getString,
	 * which yields null for a value that is not a String.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
	
	/**
	 * Parses the message extra and dispatches on its "type". A missing type becomes -1 through
	 * getJsonInt and, like any unknown type, falls to default. A malformed extra throws
	 * JSONException, which is caught and printed, and the entity is still passed on at the end.
	 */
	private void getDataFromBundle(Bundle bundle) {
		mNoticeEntity = new NoticeEntity();
		String _content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String _extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JLog.i("JPush extra = " + _extra);
		try {
			JSONObject jo = new JSONObject(_extra);
			// Example: an extra of {"type":4,"userID":12,"recordID":7} gives _type 4 and takes the
			// listen-result branch.
			int _type = getJsonInt(jo, "type");
			switch (_type) {
			case 1:
				creatRequestNoticeInfo(jo, _content);
				break;
			case 2:
				// In the foreground the phone number goes out as an in-app broadcast. Otherwise a
				// text-only notice is built.
				if(CommUtil.isRunningForeground(AppContext.getContext())){
					try {
						String _phoneNum = getJsonString(jo, "phoneNum");
						Bundle _bundle = new Bundle();
						_bundle.putString("phoneNum", _phoneNum);
						BroadcastManager.sendBroadcast("action_bind_account_agree", _bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					creatAgreeNoticeInfo(jo, _content);
				}
				break;
			case 3:
				if(CommUtil.isRunningForeground(AppContext.getContext())){
					try {
						String _phoneNum = getJsonString(jo, "phoneNum");
						Bundle _bundle = new Bundle();
						_bundle.putString("phoneNum", _phoneNum);
						BroadcastManager.sendBroadcast("action_bind_account_refuse", _bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					creatRefuseNoticeInfo(jo, _content);
				}
				break;
			case 4:
				int _userID = getJsonInt(jo, "userID");
				// RoleID is stored as a string, so the payload userID is compared as decimal text.
				// For example, userID 12 matches RoleID "12", while a missing userID (-1) or an
				// empty RoleID never matches.
				String _roleID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
				boolean _isSame = false;
				if(_userID != -1 && !TextUtils.isEmpty(_roleID) && _roleID.equals(Integer.toString(_userID))){
					_isSame = true;
				}
				// Only the matching account in the foreground gets the broadcast. In every other
				// case a notice is built, and _isSame decides whether tapping it opens the listen
				// detail.
				if(CommUtil.isRunningForeground(AppContext.getContext()) && _isSame){
					try {
						int _recordID = getJsonInt(jo, "recordID");
						Bundle _bundle = new Bundle();
						_bundle.putInt("recordID", _recordID);
						BroadcastManager.sendBroadcast("action_listen_result", _bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					createListenResultNoticeInfo(jo, _content, _isSame);
				}
				break;
				
			case 5:
				// Both ids default to -1 when missing. The question is fetched asynchronously, and
				// replyAction runs only if that fetch succeeds.
				int _questionUserID = getJsonInt(jo, "questionUserID");
				int _questionID = getJsonInt(jo, "questionID");
				getQuestionTask(jo, _content, _questionID, _questionUserID);

				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after every branch, including those that broadcast instead of building a notice,
		// and including case 5, whose notice is built later in replyAction.
		MyNotificationManager.instance(mContext).sendDefaultNotification(mNoticeEntity);
	}
	
	/**
	 * Handles replies the same way case 4 handles listen results. It uses the same RoleID
	 * comparison against questionUserID, broadcasts questionID in the foreground for the matching
	 * account, and otherwise builds a reply notice.
	 */
	private void replyAction(JSONObject jo, String content, int questionUserID){
		boolean _isSame = false;
		String _currentRoleID = SharedDB.loadStrFromDB("phone_nb", "RoleID", "");
		if(questionUserID != -1 && !TextUtils.isEmpty(_currentRoleID) && _currentRoleID.equals(Integer.toString(questionUserID))){
			_isSame = true;
		}
		if(CommUtil.isRunningForeground(AppContext.getContext()) && _isSame){
			try {
				int _questionID = getJsonInt(jo, "questionID");
				Bundle _bundle = new Bundle();
				_bundle.putInt("questionID", _questionID);
				BroadcastManager.sendBroadcast("action_reply_result", _bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			createReplyNoticeInfo(jo, content, _isSame);
			// built after the question is fetched, so posted here, not in getDataFromBundle
			MyNotificationManager.instance(mContext).sendDefaultNotification(mNoticeEntity);
		}
	}
	
	/**
	 * Builds the bind-request notice, whose tap opens RefuseBoundActivity with the requester's
	 * phone number and askAccountID. The fixed id is also the PendingIntent request code, so with
	 * FLAG_UPDATE_CURRENT a later request replaces the extras of the earlier pending intent
	 * instead of creating another one.
	 */
	private void creatRequestNoticeInfo(JSONObject jo, String content){
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.setContent(content);
		noticeInfo.setFlags(Notification.FLAG_AUTO_CANCEL);
		noticeInfo.setIcon(R.drawable.ic_launcher);
		noticeInfo.setId(0x86a7);
		noticeInfo.setTitle("萝卜医生");
		noticeInfo.setShake(false);
		try {
			int _askAccountID = getJsonInt(jo, "askAccountID");
			String _phoneNum = getJsonString(jo, "phoneNum");
			Bundle _bundle = new Bundle();
			_bundle.putString("phoneNum", _phoneNum);
			_bundle.putInt("askAccountID", _askAccountID);
			Intent _intent = new Intent(AppContext.getContext(), RefuseBoundActivity.class);
			_intent.putExtras(_bundle);
			
			PendingIntent _endingIntent = PendingIntent.getActivity(mContext, noticeInfo.getId(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
			noticeInfo.setPendingIntent(_endingIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mNoticeEntity.setNoticeInfo(noticeInfo);
	}
	
	/**
	 * Agree and refuse notices carry only the message text and have no tap action. Each kind uses
	 * its own fixed id.
	 */
	private void creatAgreeNoticeInfo(JSONObject jo, String content){
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.setContent(content);
		noticeInfo.setFlags(Notification.FLAG_AUTO_CANCEL);
		noticeInfo.setIcon(R.drawable.ic_launcher);
		noticeInfo.setId(0x86a8);
		noticeInfo.setTitle("萝卜医生");
		noticeInfo.setShake(false);
		mNoticeEntity.setNoticeInfo(noticeInfo);
	}
	
	private void creatRefuseNoticeInfo(JSONObject jo, String content){
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.setContent(content);
		noticeInfo.setFlags(Notification.FLAG_AUTO_CANCEL);
		noticeInfo.setIcon(R.drawable.ic_launcher);
		noticeInfo.setId(0x86a9);
		noticeInfo.setTitle("萝卜医生");
		noticeInfo.setShake(false);
		mNoticeEntity.setNoticeInfo(noticeInfo);
	}
	
	/**
	 * isSame gates the tap action. Only the account the result belongs to gets a notice that opens
	 * NetListenDetailActivity with recordID; anyone else sees text only.
	 */
	private void createListenResultNoticeInfo(JSONObject jo, String content, boolean isSame){
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.setContent(content);
		noticeInfo.setFlags(Notification.FLAG_AUTO_CANCEL);
		noticeInfo.setIcon(R.drawable.ic_launcher);
		noticeInfo.setId(0x86aa);
		noticeInfo.setTitle("萝卜医生");
		noticeInfo.setShake(false);
		if(isSame){
			try {
				int _recordID = getJsonInt(jo, "recordID");
				Bundle _bundle = new Bundle();
				_bundle.putInt("recordID", _recordID);
				Intent _intent = new Intent(AppContext.getContext(), NetListenDetailActivity.class);
				_intent.putExtras(_bundle);
				PendingIntent _endingIntent = PendingIntent.getActivity(mContext, noticeInfo.getId(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
				noticeInfo.setPendingIntent(_endingIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mNoticeEntity.setNoticeInfo(noticeInfo);
	}
	
	/**
	 * Same pattern as the listen-result notice, but a matching account's tap opens
	 * InquiryTalkActivity with questionID.
	 */
	private void createReplyNoticeInfo(JSONObject jo, String content, boolean isSame){
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.setContent(content);
		noticeInfo.setFlags(Notification.FLAG_AUTO_CANCEL);
		noticeInfo.setIcon(R.drawable.ic_launcher);
		noticeInfo.setId(0x86ab);
		noticeInfo.setTitle("萝卜医生");
		noticeInfo.setShake(false);
		if(isSame){
			try {
				int _questionID = getJsonInt(jo, "questionID");
				Bundle _bundle = new Bundle();
				_bundle.putInt("questionID", _questionID);
				Intent _intent = new Intent(AppContext.getContext(), InquiryTalkActivity.class);
				_intent.putExtras(_bundle);
				PendingIntent _endingIntent = PendingIntent.getActivity(mContext, noticeInfo.getId(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
				noticeInfo.setPendingIntent(_endingIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mNoticeEntity.setNoticeInfo(noticeInfo);
	}
	
	/**
	 * A null object, null key or absent key yields the default ("" here, -1 in the numeric
	 * versions) instead of throwing. A key that is present but whose value cannot be coerced still
	 * throws JSONException.
	 */
	public String getJsonString(JSONObject jobj, String key)
			throws JSONException {
		String _str = "";
		if (jobj != null && key != null)
			if (jobj.has(key)) {
 				_str = jobj.getString(key);
			}
		return _str;

	}

	public long getJsonLong(JSONObject jobj, String key) throws JSONException {
		long _long = -1;
		if (jobj != null && key != null)
			if (jobj.has(key)) {
				_long = jobj.getLong(key);
			}
		return _long;
	}

	/**
	 * -1 is the marker for a missing key, so a real -1 in the payload cannot be told apart from an
	 * absent key.
	 */
	public int getJsonInt(JSONObject jobj, String key) throws JSONException {
		int _int = -1;
		if (jobj != null && key != null)
			if (jobj.has(key)) {
				_int = jobj.getInt(key);
			}
		return _int;
	}
	
	/**
	 * Starts a GetQuestionTask for questionID. On success the callback expects arg[0] to be the
	 * Question and arg[1] its list of QuestionSupply. Failure, cancel and progress callbacks do
	 * nothing, so a failed fetch produces neither a broadcast nor a notice.
	 */
	private void getQuestionTask(final JSONObject jo, final String content, final int questionID, final int questionUserID){
		Task mTask = new GetQuestionTask(mContext, questionID);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object arg) {
				
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				// Fewer than two results, or a null question, skips both the store and
				// replyAction.
				if(arg != null && arg.length > 1){
					Question question = (Question)arg[0];
					List<QuestionSupply> questionSupplys = (List<QuestionSupply>)arg[1];
					if(question != null){
						// The stored copy is flagged as new before it is written.
						question.setIsNew(1);
						SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();
						QuestionDaoImpl _qdaoImpl = new QuestionDaoImpl(mContext);
						QuestionSupplyDaoImpl _qsdaoImpl = new QuestionSupplyDaoImpl(mContext);
						try {
							db.beginTransaction();
							// insert or update the question, then its supplies, in one transaction
							String questionSql = "select * from question where question_id='" + question.getQuestionID() + "'";
							if(_qdaoImpl.isExistIncludTransaction(db, questionSql, null)){
								_qdaoImpl.updateIncludTransaction(db, question);
							}else{
								_qdaoImpl.insertIncludTransaction(db, question);
							}
							// A null supply list throws inside the try, where the generic handler
							// catches it, so the question write is rolled back as well.
							for (QuestionSupply qs : questionSupplys) {
								String questionSupplySql = "select * from question_supply where question_supply_id='"
										+ qs.getQuestionSupplyID() + "'";
								if (_qsdaoImpl.isExistIncludTransaction(db, questionSupplySql, null)) {
									_qsdaoImpl.updateIncludTransaction(db, qs);
								} else {
									_qsdaoImpl.insertIncludTransaction(db, qs);
								}
							}
							// Commits only when every upsert has run. Any exception skips this
							// line, so endTransaction rolls the whole batch back.
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally{
							// endTransaction and close run on every path. replyAction still runs
							// afterwards, even when the store was rolled back.
							db.endTransaction();
							db.close();
						}
						replyAction(jo, content, questionUserID);
					}
				}
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
				
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
				
			}
			
		});
		mTask.start();
	}
}
