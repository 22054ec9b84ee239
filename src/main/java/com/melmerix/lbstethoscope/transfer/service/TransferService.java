/*
 * Runs uploads of recorded files one at a time in a started, unbound service, driven by the
 * control broadcasts that ControlTFReceiver forwards to startUpload, cancelUpload and
 * cacelUploadAll. A requested record first joins the waiting list. startOSSCore moves it to the
 * running list and submits its OSSCore to the executor only when nothing is running; otherwise it
 * marks the record as waiting. The per-core listener removes cores that finish, fail or are
 * cancelled, then 500 ms later starts the oldest waiting record on the main-thread handler.
 * doTransferAction turns each state change into a local state update plus an app broadcast; a
 * finished upload first runs EditRecordTask, and the local record is deleted only when that task
 * succeeds.
 */
package com.melmerix.lbstethoscope.transfer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.EditRecordTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.transfer.OSSCore;
import com.melmerix.lbstethoscope.transfer.receiver.ATFToEventReceiver;
import com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.widget.toast.MyToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransferService extends Service
{
    private static final String TAG = "TransferService::";
    
	/**
	 * 线程池数量
	 */
	private static final int POOL_SIZE = 1;
	
	/**
	 * 线程池
	 */
	private ExecutorService executorService = null;
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mControlTFReceiver = null;
	/**
	 * 等待上传列表
	 */
	private List<LocalListenHistory> list = null;
	/**
	 * 正在上传列表
	 */
	private List<OSSCore> oSSCoreList = null;
	/**
	 * Created in onCreate, so it posts to the main thread; the listener uses it to delay starting
	 * the next upload.
	 */
	private Handler mHandler = null;
	/**
	 * Holds only the most recent EditRecordTask; each finished upload replaces it.
	 */
	private Task mTask = null;
	
	public TransferService()
	{
		
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Not bindable: clients reach the service only through the control broadcasts and receive
		// state back through broadcasts.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		JLog.i(TAG + "onCreate");
		mHandler = new Handler();
		// The core size is the processor count times POOL_SIZE. Because the LinkedBlockingQueue is
		// unbounded, the pool never grows past that core size. Concurrency is limited anyway by
		// startOSSCore, which submits a core only when the running list is empty.
		executorService = new ThreadPoolExecutor(POOL_SIZE * Runtime.getRuntime().availableProcessors(), 
				Integer.MAX_VALUE, 
				0, TimeUnit.MILLISECONDS,
		        new LinkedBlockingQueue<Runnable>());
		
		//添加广播监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(ControlTFReceiver.CONTROL_TRANSFER_START_UPLOAD);
		filter.addAction(ControlTFReceiver.CONTROL_TRANSFER_STOP_UPLOAD);
		filter.addAction(ControlTFReceiver.CONTROL_TRANSFER_STOP_UPLOAD_ALL);
		if(mControlTFReceiver == null){
			mControlTFReceiver = new ControlTFReceiver(this);
			// From Android 13 a runtime receiver must declare its export flag. Not exported means
			// only this app can send the control actions; below 13 a permission only this app holds
			// does the same.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				registerReceiver(mControlTFReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}else{
				registerReceiver(mControlTFReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
	}
	
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		JLog.i(TAG + "onStartCommand startId=" + startId);
		init();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void init(){
		
	}
	
	/**
	 * Waiting records are cancelled and announced; running uploads are stopped and their listener
	 * sends the cancel event. A fresh executor takes the uploads started afterwards.
	 */
	public void cacelUploadAll(){
		// Clearing the waiting list first means the delayed start-next runs, posted by the stopped
		// cores' listeners, find nothing to start.
		clearList();
		cancelOSSCoreListAll();
	}
	
	public void cancelUpload(int id){
		// A waiting record is dropped and announced as cancelled, with its local state reset to 0.
		if(deleteFromList(id)){
			doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_CANCEL, id);
		}
		// A running core is only told to stop and stays in the running list here; only the
		// listener callbacks remove cores from that list.
		OSSCore _oSSCore = getOSSCoreFromOSSCoreList(id);
		if(_oSSCore != null){
			_oSSCore.stop();
		}
	}
	
	public void startUpload(int id){
		//防止磁盘上没有录音文件时，不允许上传。
		LocalListenHistory llh = getLlh(id);
		// A missing record skips the file check; pushList then finds no record, and nothing
		// starts.
		if(llh != null){
			// The recording path is derived from the record's creation time, not from its id.
			String _path = FileManager.instance().getRecordedPath(llh.getCreate_time());
			JLog.i(TAG + "上传文件path=" + _path);
			boolean isOK = FileUtil.isFilesExist(_path);
			if(!isOK){
				MyToast.makeText(this, "音频文件不存在或已损坏，无法上传。", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// pushList returns false when the id is already waiting or running, so a repeated start
		// request is ignored.
		boolean isSuc = pushList(id);
		if(isSuc){
			startOSSCore(id);
		}
	}
	
	/**
	 * Synchronized on the service, so the check and add on the running list do not interleave with
	 * another call. Example: start A, then B. A goes to the running list and the executor, while B
	 * stays in the waiting list and is broadcast as WAIT (state 2). When A's listener fires,
	 * mStartNext takes B, now the top of the waiting list, and B runs.
	 */
	private synchronized boolean startOSSCore(int id){
		boolean isOK = false;
		JLog.i(TAG + " startOSSCore " + id);
		if(oSSCoreList != null && oSSCoreList.size() >= 1){
			//如果正在上传文件，则显示等待上传图标
			doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_WAIT, id);
		}else{
			LocalListenHistory _llh = getLlh(id);
			if(_llh != null){
				OSSCore ossCore = new OSSCore(_llh);
				ossCore.addOSSCoreStateListener(new MyOSSCoreStateListener());
				boolean isSuc = pushOSSCoreList(ossCore);
				if(isSuc){
					// cancel-all shuts the pool down and replaces it at once, so every listed core runs.
					if(!executorService.isShutdown()){
						executorService.submit(ossCore);
					}
					isOK = true;
				}
			}
		}
		return isOK;
	}
	
	
	/**
	 * 添加ossCore，到列表
	 * @param oSSCore
	 * @return
	 */
	private boolean pushOSSCoreList(OSSCore oSSCore){
		//防止上传列表有残留数据。
		deleteFromList(oSSCore.getLlh().getId());
		boolean isOK = false;
		boolean isExist = isExistInOssCoreList(oSSCore);
		// Duplicates are detected by record id, not by OSSCore identity.
		if(isExist){
			//ossCore列表中已存在
		}else{
			if(oSSCoreList == null){
				oSSCoreList = new ArrayList<OSSCore>();
			}
			oSSCoreList.add(oSSCore);
			isOK = true;
		}
		return isOK;
	}
	
	
	/**
	 * 删除ossCore对象
	 * @param id
	 * @return
	 */
	private boolean deleteFromOSSCoreList(int id){
		boolean isOK = false;
		if(oSSCoreList != null){
			Iterator<OSSCore> iter = oSSCoreList.iterator();
			OSSCore oSSCore = null;
			LocalListenHistory llh = null;
			while(iter.hasNext()){
				oSSCore = iter.next();
				llh = oSSCore.getLlh();
				if(llh.getId() == id){
					// Removing through the list inside the iterator loop is followed at once by
					// break, so the iterator is not advanced after the change; only the first
					// match is removed.
					isOK = oSSCoreList.remove(oSSCore);
					JLog.i(TAG + "deleteFromOSSCoreList " + isOK);
					break;
				}
			}
		}
		return isOK;
	}
	
	
	private void cancelOSSCoreListAll(){
		executorService.shutdownNow();
		// shutdownNow wakes the running upload; later uploads go to a new pool
		executorService = new ThreadPoolExecutor(POOL_SIZE * Runtime.getRuntime().availableProcessors(),
				Integer.MAX_VALUE,
				0, TimeUnit.MILLISECONDS,
		        new LinkedBlockingQueue<Runnable>());
		// Emptying the running list lets the next startOSSCore submit at once instead of
		// broadcasting WAIT. Listener callbacks that arrive later find no entry to delete but
		// still broadcast their event.
		if(oSSCoreList != null){
			for (OSSCore oSSCore : oSSCoreList) {
				oSSCore.stop();
			}
			oSSCoreList.clear();
		}
	}
	
	/**
	 * Linear search by record id; returns null when that record is not running.
	 */
	private OSSCore getOSSCoreFromOSSCoreList(int id){
		OSSCore oSSCore = null;
		if(oSSCoreList != null){
			Iterator<OSSCore> iter = oSSCoreList.iterator();
			LocalListenHistory llh = null;
			while(iter.hasNext()){
				oSSCore = iter.next();
				llh = oSSCore.getLlh();
				if(llh.getId() == id){
					return oSSCore;
				}
			}
		}
		return null;
	}
  
	
	/**
	 * 添加到队列
	 * @param id
	 * @return
	 */
	private boolean pushList(int id){
		JLog.i(TAG + "pushList id=" + id);
		boolean isOK = false;
		boolean isExistInList = isExistInList(id);
		boolean isExistInOSSCoreList = isExistInOssCoreList(id);
		JLog.i(TAG + "pushList isExistInList=" + isExistInList + " isExistInOssCoreList=" + isExistInOSSCoreList);
		// An id that is already waiting or running is rejected, which keeps a record from being
		// queued twice.
		if(isExistInList || isExistInOSSCoreList){
			//列表中已存在。
		}else{
			if(list == null){
				list = new ArrayList<LocalListenHistory>();
			}
			LocalListenHistory _llh = getLlh(id);
			JLog.i(TAG + "pushList _llh=" + _llh);
			// A record the database no longer has is not queued, and the method returns false.
			if(_llh != null){
				list.add(_llh);
				isOK = true;
			}
		}
		return isOK;
	}
	
	
	/**
	 * 从列表删除
	 * @param id
	 * @return
	 */
	private boolean deleteFromList(int id){
		boolean isOK = false;
		if(list != null){
			Iterator<LocalListenHistory> iter = list.iterator();
			LocalListenHistory llh = null;
			while(iter.hasNext()){
				llh = iter.next();
				if(llh.getId() == id){
					list.remove(llh);
					isOK = true;
					break;
				}
			}
		}
		
		return isOK;
	}
	
	/**
	 * Each waiting record is reset to state 0 and broadcast as cancelled before the list is
	 * emptied.
	 */
	private void clearList(){
		if(list != null){
			for (LocalListenHistory llh : list) {
				doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_CANCEL, llh.getId());
			}
			list.clear();
		}
	}
	
	private boolean isExistInList(int id){
		boolean isOK = false;
		if(list != null){
			Iterator<LocalListenHistory> iter = list.iterator();
			LocalListenHistory llh = null;
			while(iter.hasNext()){
				llh = iter.next();
				if(llh.getId() == id){
					isOK = true;
					break;
				}
			}
		}
		return isOK;
	}
	
	/**
	 * 提取list队列第一个对象
	 * @return
	 */
	private LocalListenHistory getTopFromList(){
		LocalListenHistory llh = null;
		if(list != null && list.size() != 0){
			// Records are appended in request order, so index 0 is the oldest waiting request.
			llh = list.get(0);
		}
		return llh;
	}
	
	private LocalListenHistory getLlhFromList(int id){
		LocalListenHistory llh = null;
		if(list != null){
			Iterator<LocalListenHistory> iter = list.iterator();
			while(iter.hasNext()){
				llh = iter.next();
				if(llh.getId() == id){
					return llh;
				}
			}
		}
		return null;
	}
	
	
	private boolean isExistInOssCoreList(int id){
		boolean isOK = false;
		if(oSSCoreList != null){
			OSSCore _oSSCore = null;
			LocalListenHistory _llh = null;
			Iterator<OSSCore> iter = oSSCoreList.iterator();
			while(iter.hasNext()){
				_oSSCore = iter.next();
				_llh = _oSSCore.getLlh();
				if(_llh.getId() == id){
					isOK = true;
					break;
				}
			}
		}
		return isOK;
	}
	
	/**
	 * Matches by record id, so a new core for a record that is already uploading counts as
	 * present.
	 */
	private boolean isExistInOssCoreList(OSSCore oSSCore){
		boolean isOK = false;
		if(oSSCoreList != null){
			OSSCore _oSSCore = null;
			LocalListenHistory _llh = null;
			Iterator<OSSCore> iter = oSSCoreList.iterator();
			while(iter.hasNext()){
				_oSSCore = iter.next();
				_llh = _oSSCore.getLlh();
				if(_llh.getId() == oSSCore.getLlh().getId()){
					isOK = true;
					break;
				}
			}
		}
		return isOK;
	}
	
	/**
	 * Reads the record fresh from the database through a new DAO on each call; callers treat a
	 * null result as a record that no longer exists.
	 */
	private LocalListenHistory getLlh(int id){
		LocalListenHistoryDaoImpl _llhDaoImpl = new LocalListenHistoryDaoImpl(this);
		return _llhDaoImpl.get(id);
	}
	
	
	@Override
	public void onDestroy()
	{
		JLog.i(TAG + "onDestroy");
		// Unregistering stops control broadcasts from reaching this destroyed instance.
		if(mControlTFReceiver != null){
			unregisterReceiver(mControlTFReceiver);
			mControlTFReceiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 将本地病例表中更改成上传状态
	 * @param id
	 * @param state
	 */
	private void amendLocalListenHistoryState(int id, int state){
		// Re-reads the record so the update writes its current row; a record already deleted, as
		// after a confirmed finish, is left alone.
		LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(this);
		LocalListenHistory _llh = llhDaoImpl.get(id);
		if(_llh != null){
			_llh.setState(state);
			llhDaoImpl.update(_llh);
		}
	}
	
	/**
	 * One instance per OSSCore. Each callback receives the record id and keeps the running list
	 * and the local state in step with the upload.
	 */
	private class MyOSSCoreStateListener implements OSSCore.IOSSCoreStateListener{
		// Once an upload finishes, fails or is cancelled the slot is free again: start the oldest
		// waiting record.
		private final Runnable mStartNext = new Runnable() {
			@Override
			public void run() {
				//防止执行并发问题。
				synchronized ("accessibility") {
					LocalListenHistory _lls = getTopFromList();
					if(_lls != null){
						startOSSCore(_lls.getId());
					}
				}
			}
		};

		@Override
		public void onFinish(int id)
		{
			JLog.i(TAG + "MyOSSCoreStateListener onFinish " + id);
			deleteFromOSSCoreList(id);
			deleteFromList(id);
			// FINISH is not broadcast directly: doTransferAction runs EditRecordTask, and the
			// broadcast goes out only from that task's success callback.
			doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_FINISH, id);
			// Runs the next start on the main thread after 500 ms rather than inside this
			// callback.
			mHandler.postDelayed(mStartNext, 500);
		}
		
		@Override
		public void onProgress(int id, int index, int byteCount, int size, long totalByteCount, long totalSize)
		{
			// Each progress event rewrites the local state to 1 through doTransferAction, costing
			// one database read and write per event.
			doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_PROGRESS_INDEX, id, index, byteCount, size, totalByteCount, totalSize);
		}
		
		@Override
		public void onError(int id)
		{
			JLog.i(TAG + "MyOSSCoreStateListener onError " + id);
			deleteFromOSSCoreList(id);
			// An error resets the local state to 0, as a cancel does.
			doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_ERROR, id);
			mHandler.postDelayed(mStartNext, 500);
		}
		
		@Override
		public void onCancel(int id)
		{
		    JLog.i(TAG + "MyOSSCoreStateListener onCancel " + id);
			deleteFromOSSCoreList(id);
			doTransferAction(ATFToEventReceiver.TRANSFER_UPLOAD_CANCEL, id);
			mHandler.postDelayed(mStartNext, 500);
		}
	}
	
	/**
	 * Sends the given status for a finished upload through EditRecordTask. On success, the
	 * returned server record is inserted or updated in net_listen_history by record_id, the local
	 * record is deleted, and action is broadcast with the local id. On failure, the local record
	 * returns to state 0 and ERROR is broadcast.
	 */
	private void editRecordTask(final int recordID, final String action, final int status){
		mTask = new EditRecordTask(this, recordID, status);
		mTask.addListener(new ITaskListener<ITask>() {
			
			@Override
			public void onStarted(ITask task, Object arg) 
			{}
			
			@Override
			public void onProcess(ITask task, Object[] arg)
			{}
			
			@Override
			public void onSuccess(ITask task, Object[] arg)
			{
				// arg[0] is cast to the server's NetListenHistory; an empty result does nothing
				// and leaves the local record in place.
				if (arg != null && arg.length > 0) {
				    NetListenHistory netListenHistory = (NetListenHistory) arg[0];
			        if(netListenHistory != null){
			        	LocalListenHistoryDaoImpl _llhDaoImpl = new LocalListenHistoryDaoImpl(TransferService.this);
			            // The local record is found by record_id, the key the task result shares
			            // with it, rather than by local id.
			            List<LocalListenHistory> _list = _llhDaoImpl.find(null, "record_id=" + netListenHistory.getRecordID(), null, null, null, null, null);
			            if(_list != null && _list.size() > 0){
			        		LocalListenHistory llh = _list.get(0);
			        		if(llh != null){
			        			//放入本地创建时间。
			        			netListenHistory.setLocalDate(llh.getCreate_time());
			        			JLog.i("zjtest ppp 000 " + llh.getRecordID() + "|" + llh.getFileGUID());
			        			JLog.i("zjtest ppp 0010 " + netListenHistory.getRecordID() + "|" + netListenHistory.getFileGUID());
			        			NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(TransferService.this);
			        			// Updating or inserting by record_id keeps one net history row per
			        			// server record.
			        			boolean isExist = nlhDaoImpl.isExist("select record_id from net_listen_history where record_id='" + netListenHistory.getRecordID() + "'", null);
			        			if(isExist){
			        				nlhDaoImpl.update(netListenHistory);
			        			}else{
			        				nlhDaoImpl.insert(netListenHistory, false);	        				
			        			}
			        			// The local record is deleted before the broadcast, so receivers
			        			// of FINISH no longer find it in the local table.
			        			_llhDaoImpl.delete(llh.getId());
			        			Bundle _bundle = new Bundle();
			        			_bundle.putInt("id", llh.getId());
			        			BroadcastManager.sendBroadcast(action, _bundle);
			        		}
			            }
			        }
			    }
			}
			
			@Override
			public void onFail(ITask task, Object[] arg)
			{
				LocalListenHistoryDaoImpl _llhDaoImpl = new LocalListenHistoryDaoImpl(TransferService.this);
				// Uses the recordID passed in, because a failed task supplies no server record.
				List<LocalListenHistory> _list = _llhDaoImpl.find(null, "record_id=" + recordID, null, null, null, null, null);
				if(_list != null && _list.size() > 0){
					LocalListenHistory _llh = _list.get(0);
					if(_llh != null){
						_llh.setState(0);
						_llhDaoImpl.update(_llh);
						Bundle _bundle = new Bundle();
						_bundle.putInt("id", _llh.getId());
						BroadcastManager.sendBroadcast(ATFToEventReceiver.TRANSFER_UPLOAD_ERROR, _bundle);
					}
				}
				AppContext.instance.showToast("上传失败！未能更新服务器记录。", 0);
			}
			
			@Override
			public void onCanceled(ITask task, Object arg)
			{}
		});
		mTask.start();
	}
	
	
	/**
	 * obj[0] must be the Integer record id for every action. PROGRESS_INDEX also needs obj[1] to
	 * obj[3] as Integer and obj[4] and obj[5] as Long, matching the boxed arguments of onProgress.
	 * Local state becomes 0 for CANCEL and ERROR, 1 for PROGRESS_INDEX and 2 for WAIT. FINISH
	 * changes no state here, and other actions are ignored.
	 */
	private void doTransferAction(String action, Object... obj){
		int id = (Integer) obj[0];
		if(ATFToEventReceiver.TRANSFER_UPLOAD_CANCEL.equals(action)){
			amendLocalListenHistoryState(id, 0);
			Bundle _bundle = new Bundle();
			_bundle.putInt("id", (Integer) obj[0]);
			BroadcastManager.sendBroadcast(action, _bundle);
		}else if(ATFToEventReceiver.TRANSFER_UPLOAD_ERROR.equals(action)){
			amendLocalListenHistoryState(id, 0);
			Bundle _bundle = new Bundle();
			_bundle.putInt("id", (Integer) obj[0]);
			BroadcastManager.sendBroadcast(action, _bundle);
		}else if(ATFToEventReceiver.TRANSFER_UPLOAD_FINISH.equals(action)){
			LocalListenHistoryDaoImpl _llhDaoImpl = new LocalListenHistoryDaoImpl(this);
			LocalListenHistory _llh = _llhDaoImpl.get((Integer) obj[0]);
			if(_llh != null){
				// When the local record is already gone, nothing is reported and nothing is
				// broadcast.
				editRecordTask(_llh.getRecordID(), action, 2);
			}
		}else if(ATFToEventReceiver.TRANSFER_UPLOAD_PROGRESS_INDEX.equals(action)){
			amendLocalListenHistoryState(id, 1);
			Bundle _bundle = new Bundle();
			_bundle.putInt("id", (Integer) obj[0]);
			_bundle.putInt("index", (Integer) obj[1]);
			_bundle.putInt("byteCount", (Integer) obj[2]);
			_bundle.putInt("size", (Integer) obj[3]);
			_bundle.putLong("totalByteCount", (Long) obj[4]);
			_bundle.putLong("totalSize", (Long) obj[5]);
			BroadcastManager.sendBroadcast(action, _bundle);
		}else if(ATFToEventReceiver.TRANSFER_UPLOAD_WAIT.equals(action)){
			amendLocalListenHistoryState(id, 2);
			Bundle _bundle = new Bundle();
			_bundle.putInt("id", (Integer) obj[0]);
			BroadcastManager.sendBroadcast(action, _bundle);
		}
	}
	
	
	
}
