/*
 * Runs one NetRequest as a task: excute checks the network, then sends the request by socket, HTTP
 * (JSON string, XML or JSON object), file read/write or JSON over socket, as chosen by
 * socketOrHttp, and returns an ITask state code. setNetRequest must come before excute, since it
 * stores the request and registers a failure listener. The connector created in excute is kept so
 * cancel can close its HTTP connection, and its msg becomes the error message.
 */
package com.melmerix.datan.toolkit.internet;

import android.content.Context;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.common.Globals;
import com.melmerix.common.JLog;
import com.melmerix.datan.net.DatanAgentConnector;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述：通讯任务工具类
 */
public class InternetTask extends Task {

	private DatanAgentConnector connector;
	private NetRequest mRequest;
	/**
	 * Values 4 (file read/write) and 5 (JSON over socket) are also handled; any other value leaves
	 * excute returning STATE_INIT.
	 */
	private byte socketOrHttp = 3; // 来确定是Http还是Socket -- 0 socket,1为http提交json格式的字符串，2为http提交xml格式的字符串，3为http提交json格式的对象
	private byte socketType = 0;// 来确定是长连接还是短连接 -- 0 短链接 1 为长链接
	private byte httpType = 0; // 0为Get方式 1为Post 方式,
	private byte fileReadOrWrite = 0; // touch的读写，0读,1写
	private String errorMessage; // 错误提示消息

	/**
	 * Each call adds another failure listener, so calling it twice makes each failure handled
	 * twice.
	 */
	public void setNetRequest(final Context _context, NetRequest request, IUIUpdate iUIUpdate) {
		mRequest = request;
		connectingShow(_context, iUIUpdate);
	}

	private void connectingShow(final Context _context, IUIUpdate iUIUpdate) {
		ITaskListener mListener = new ITaskListener() {

			@Override
			public void onStarted(ITask task, Object arg) {
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				// Only a result code of "3" with non-empty info shows that info as a toast and
				// logs the account out via Globals.exitAccount; other failures are ignored here.
				if (mRequest != null && mRequest.getResponseJson() != null && mRequest.getResponseJson().getResultInfo() != null && _context != null
						&& mRequest.getResponseJson().getResultInfo().validResultInfo != null
						&& mRequest.getResponseJson().getResultInfo().validResultInfo.length() > 0
						&& mRequest.getResponseJson().getResultInfo().validResultCode.equals("3")) {
					AppContext.instance.showToast(mRequest.getResponseJson().getResultInfo().validResultInfo, Toast.LENGTH_SHORT);
					Globals.exitAccount(_context);
				}
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
			}

		};

		this.addListener(mListener);
	}

	public void setSocketOrHttp(byte type) {
		this.socketOrHttp = type;
	}

	public void setSocketType(byte type) {
		this.socketType = type;
	}

	public void setHttpType(byte type) {
		this.httpType = type;
	}

	public byte getFileReadOrWrite() {
		return fileReadOrWrite;
	}

	public void setFileReadOrWrite(byte fileReadOrWrite) {
		this.fileReadOrWrite = fileReadOrWrite;
	}

	@Override
	public int excute() {
		// Stays STATE_FAIL when the network is down or no request was set.
		int state = ITask.STATE_FAIL;

		if (!Globals.isNetAvailable(AppContext.getContext())) {
			JLog.i("InternetTask-当前网络不可用");
			AppContext.instance.showToast("网络异常。", Toast.LENGTH_SHORT);
		} else if (mRequest != null) {
			mRequest.setExcuteTime(System.currentTimeMillis());
			connector = new DatanAgentConnector();
			// Returned as is if socketOrHttp matches no case, or in file mode if fileReadOrWrite
			// is neither 0 nor 1.
			state = ITask.STATE_INIT;
			switch (socketOrHttp) {
			case 0:
				// socket
				state = connector.connectSocket(mRequest.getRequestId(), mRequest.getCommandBase(), mRequest.getIntdesFlag(), socketType);
				break;
			case 1:
				// http 提交json格式的字符串
				state = connector.connectHttp(mRequest.getUrl(), mRequest.getCommandBase(), httpType);
				break;
			case 2:
				// http 提交xml格式的字符串
				state = connector.connectHttpForXML(mRequest.getUrl(), mRequest.getResponseXml(), httpType);
				break;
			case 3:
				// http 提交json格式的对象
				state = connector.connectHttpForJson(mRequest.getUrl(), mRequest.getResponseJson(), httpType);
				break;
			case 4:
				// file读写操作 0读,1写
				if (getFileReadOrWrite() == 0) {
					if (mRequest.getmCommandFile().read()) {
						state = ITask.STATE_SUCCESS;
					} else {
						state = ITask.STATE_FAIL;
					}
				} else if (getFileReadOrWrite() == 1) {
					if (mRequest.getmCommandFile().write()) {
						state = ITask.STATE_SUCCESS;
					} else {
						state = ITask.STATE_FAIL;
					}
				}
				break;
			case 5:
				state = connector.connectSocketForJson(mRequest.getUrl(), mRequest.getResponseJson());
				break;
			}

			// A cancel request overrides whatever result the transfer produced, even success.
			if (ismTryCancel()) {
				state = ITask.STATE_CANCELED;
			}

			// Set only when a request ran; otherwise the message from an earlier run stays.
			errorMessage = connector.msg;
		}

		return state;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public NetRequest getRequest() {
		return mRequest;
	}

	@Override
	public void cancel() {
		super.cancel();
		// 关闭Http连接
		if (connector != null && connector.hc != null) {
			connector.hc.closeHttp();
		}
	}

	
	/**
	 * Logs the JSON and returns its bytes in the platform default charset.
	 */
	protected byte[] getRequestByte(JSONObject serviceContent) throws JSONException {

		JLog.i("<<<Request JSON>>>" + serviceContent.toString());

		return serviceContent.toString().getBytes();
	} 

}
