/*
 * Uploads up to six recorded files of one LocalListenHistory to OSS one after another, run on its
 * own thread through run(). run() starts an upload while holding lock and then waits. The SDK
 * callbacks record the outcome, advance index on success and notify, so each file starts only
 * after the previous one has finished. Progress is reported as the bytes of finished files plus
 * the current file's bytes, measured against the size of the whole recording folder. The listener
 * gets onFinish after all six succeed, onCancel if stop() cancelled a running upload, and onError
 * otherwise.
 */
package com.melmerix.lbstethoscope.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;

import java.io.FileNotFoundException;

public class OSSCore implements Runnable {
	private static final String TAG = "OSSCore::";
	/**
	 * Slot being uploaded, 0–5; reaching 6 means every slot succeeded. It is advanced on the
	 * callback thread and read by run().
	 */
	private int index;
	private TaskHandler taskHandler;
	private IOSSCoreStateListener listener = null;
	private boolean isLoop = true;
	private boolean isCancel = false;
	private Object lock = null;
	/**
	 * 0 while in progress, 1 after success, 2 after failure.
	 */
	private int result = 0;
	private long finishIndexByteCount = 0;
	private long totalSize = 0;
	private LocalListenHistory llh;
	
	public OSSCore(LocalListenHistory llh) {
		this.llh = llh;
		lock = new Object();
		getTotalSize();
	}

	public void addOSSCoreStateListener(IOSSCoreStateListener l) {
		this.listener = l;
	}

	private long getTotalSize() {
		if(llh != null){
			String _path = FileManager.instance().getRecordedPath(llh.getCreate_time());
			totalSize = FileUtil.getDirSize(_path);
		}
		// Clamped so the reported total is never 0: an empty or missing folder gives 1.
		if(totalSize == 0){
			totalSize = 1;
		}
		return totalSize;
	}
	
	private void upload() throws FileNotFoundException{
			JLog.i(TAG + " upload " + index);
			// Maps the slot number to its pair of remote key and local path; any other index
			// uploads nothing.
			switch (index) {
			case 0 :
				uploadOne(llh.getNet_path_1(), llh.getLocal_path_1());
				break;
			case 1 :
				uploadOne(llh.getNet_path_2(), llh.getLocal_path_2());
				break;
			case 2 :
				uploadOne(llh.getNet_path_3(), llh.getLocal_path_3());
				break;
			case 3 :
				uploadOne(llh.getNet_path_4(), llh.getLocal_path_4());
				break;
			case 4 :
				uploadOne(llh.getNet_path_5(), llh.getLocal_path_5());
				break;
			case 5 :
				uploadOne(llh.getNet_path_6(), llh.getLocal_path_6());
				break;
			default :
				break;
			}
	}
	
	private void uploadOne(String key, final String filePath) throws FileNotFoundException{
		JLog.i(TAG + "uploadOne path=" + filePath + " key="+key);
		OSSFile ossFile = AppContext.instance.getOSSService().getOssFile(AppContext.instance.getOSSBucket(), key);
		ossFile.setUploadFilePath(filePath, "application/octet-stream");
		ossFile.enableUploadCheckMd5sum();
		taskHandler = ossFile.uploadInBackground(new SaveCallback() {
			public void onSuccess(String objectKey) {
				// Adds the finished file's size so later progress counts it: after a 100-byte
				// first file, a second file at byteCount 30 reports 130.
				finishIndexByteCount += FileUtil.getDirSize(filePath);
				JLog.i(TAG + "ossFile = onSuccess " + index);
				result = 1;
				// index is advanced before notify, so run() sees the next slot when it wakes.
				index++;
				synchronized (lock) {
					lock.notify();
				}
			}
		
			public void onProgress(String objectKey, int byteCount,
					int totalSize) {
				result = 0;
				if(listener != null){
					listener.onProgress(llh.getId(), index, byteCount, totalSize,
													(byteCount + finishIndexByteCount),
													OSSCore.this.totalSize);
				}
			}
		
			public void onFailure(String objectkey, OSSException ossException) {
				JLog.i(TAG + "ossFile = onFailure " + index + "->" +ossException.getMessage());
				result = 2;
				// Clearing isLoop makes run() stop at its next check and take the index < 6 path.
				isLoop = false;
				synchronized (lock) {
					lock.notify();
				}
			}
		});
	}
	
	@Override
	public void run() {
		for (;;) {
			if(!isLoop){
				break;
			}
			try {
				// The upload starts while run() holds lock, so a callback can only notify once
				// wait() has released it: a quick success or failure is not lost.
				synchronized (lock) {
					upload();
					lock.wait();
					JLog.i(TAG + "notify ok");
					// Loops back to start the next slot while still holding lock.
					if(index < 6) continue;
					else{
						if(listener != null){
							listener.onFinish(llh.getId());
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				isLoop = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
				isLoop = false;
			}
			// Reached after the sixth success or after an exception.
			break;
		}
		// Fewer than six slots done means the run stopped early.
		if(index < 6){
			if(!isCancel){
				JLog.i(TAG + "run error");
				if(listener != null){
					listener.onError(llh.getId());
				}
			} else {
				JLog.i(TAG + "run cancel");
				if(listener != null){
					listener.onCancel(llh.getId());
				}
			}
		}
		
	}

	public void stop() {
		isLoop = false;
		// If no upload has started, taskHandler is null, so isCancel stays false and run() reports
		// onError instead of onCancel.
		if(taskHandler != null){
			taskHandler.cancel();
			isCancel = true;
		}
	}
	
	public interface IOSSCoreStateListener {
		public void onFinish(int id);
		public void onError(int id);
		public void onCancel(int id);
		public void onProgress(int id, int index, int byteCount, int size, long totalByteCount, long totalSize);
	}

	public LocalListenHistory getLlh() {
		return llh;
	}
	
	public void setLlh(LocalListenHistory llh) {
		this.llh = llh;
	}
}
