/*
 * Streams a download into the file at FileManager's APK path, then hands that path to the Task
 * callback. Only the InputStream variant does any work, and the other overrides return false or
 * null.
 */
package com.melmerix.datan.net.protocol.cb;

import com.melmerix.datan.net.protocol.root.CommandBase;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CBLoadAPK extends CommandBase{

	private Task task=null;
	public CBLoadAPK(Task task){
		this.task=task;
	}
	
	@Override
	public boolean fromInput(InputStream is) {
		boolean success=false;
		String filePath=FileManager.instance().getAPKPath();
		FileOutputStream fos = null;
		if (is == null) {
			FileUtil.closeFileOutputStream(fos);
			FileUtil.closeInputStream(is);
			return success;
		}
		try {
			// With a null or blank path nothing is written and false is returned, with no
			// callback.
			if (filePath != null && !filePath.trim().equals("")) {
				fos = new FileOutputStream(FileUtil.reBuildFile(filePath));
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					// Cancellation is checked before each write of up to 1024 bytes. It leaves the
					// partly written file in place and returns false without a callback, while
					// finally still closes both streams.
					if (task.ismTryCancel()) {
						return success;
					}
					fos.write(buffer, 0, len);
				}
				success=true;
				task.callback(filePath);
			}
			
		} catch (IOException e) {
			// An IOException also skips the callback, and the Task receives no error call here.
			success = false;
		}finally {
			FileUtil.closeFileOutputStream(fos);
			FileUtil.closeInputStream(is);
		}
		return success;
	}

	@Override
	public boolean fromInput(DataInputStream dis) {
		return false;
	}

	@Override
	public byte[] toOutputBytes() {
		return null;
	}

	@Override
	public String toReqString() {
		return null;
	}

	@Override
	public String toResString() {
		return null;
	}

}
