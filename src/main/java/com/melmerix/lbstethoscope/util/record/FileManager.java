/*
 * Builds absolute path strings for the app's storage tree and appends timestamped entries to a log
 * file under that tree. Every path starts from the public static SDPath plus PROJECT_NAME; the
 * constructor sets SDPath from getSDPath, which gives external storage when it is mounted and the
 * app cache directory otherwise. Per-account paths nest under getAccountCacheFilesPath, whose last
 * segment comes from Globals.getSP_Cname(), so they follow that value at call time. getImagePath,
 * getFilePath and getFile2Path split a URL into directory, base name and extension and place it
 * under the cache, lasting or download subtree. Only the log writers open files; the other methods
 * just compose strings.
 */
package com.melmerix.lbstethoscope.util.record;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.melmerix.app.AppContext;
import com.melmerix.common.Globals;
import com.melmerix.common.JLog;
import com.melmerix.https.URLs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class FileManager {

	/**
	 * Created lazily by instance(); the constructor is public as well, and every construction
	 * rewrites the shared SDPath.
	 */
	private static FileManager instance = null;

	public FileManager() {
		// Assigns the static field, so the root chosen here applies to every instance and to any
		// code reading SDPath directly.
		SDPath = getSDPath();
	}

	public static FileManager instance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	public static final String PROJECT_NAME = "/LBStethoscope";

	private static final String FILES = "/bin";
	private static final String IMAGES = "/images";

	private static final String DAT_SUFFIX = ".dat";
	private static final String WAV_SUFFIX = ".wav";
	private static final String FILE_SUFFIX = ".cfg";
	public static final String IMAGE_SUFFIX = ".pg";
	private static final String APK_SUFFIX = ".apk";
	private static final String LOG_SUFFIX = "/log.txt";

	public static final String IMAGE_CACHE = "/image_cache";

	private static final String STREAM = "/stream/";
	private static final String RECORDING = "/recording/";
	private static final String RECORDED = "/recorded/";
	private static final String SET = "/set/";

	public static final String APK = "/apk/";
	public static final String APK_NAME = "LBStethoscope.apk";

	public static final String CACHE = "/cache";
	public static final String LASTING = "/lasting";
	public static final String DOWNLOAD = "/download";

	/**
	 * Stays "" until the first FileManager is built; while it is empty the URL-based builders
	 * return null and the other builders return paths starting at PROJECT_NAME.
	 */
	public static String SDPath = "";
	
	
	/**
	 * Example: SDPath "/sdcard" and user_id "42" give "/sdcard/LBStethoscope/download/42", with no
	 * trailing slash.
	 */
	public String getDownloadFilePath(String user_id) {
		StringBuffer path = new StringBuffer();
		path.append(SDPath).append(PROJECT_NAME).append(DOWNLOAD)
		.append("/").append(user_id);
		return path.toString();
	}

	private String getFilePath(int type) {
		StringBuffer path = new StringBuffer();// 保存地址
		path.append(SDPath).append(PROJECT_NAME);
		return path.toString();
	}

	/**
	 * 返回用户数据缓存路径
	 * @return
	 */
	public String getAccountCacheFilesPath() {
		StringBuffer path = new StringBuffer();// 保存地址
		// Gives SDPath + "/LBStethoscope/cache/bin/" + the value of Globals.getSP_Cname(); the
		// stream, recording and recorded paths below all build on it.
		path.append(SDPath).append(PROJECT_NAME).append(CACHE).append(FILES)
				.append("/").append(Globals.getSP_Cname());
		return path.toString();
	}

	/**
	 * 返回缓存的录音包括下载和播放的录音
	 * @return
	 */
	public String getTempStreamPath() {
		StringBuffer path = new StringBuffer();
		// STREAM both starts and ends with '/', so the result ends in a slash ready for a file
		// name.
		path.append(getAccountCacheFilesPath()).append(STREAM);
		return path.toString();
	}
	public String getTempStreamFilePath() {
		StringBuffer path = new StringBuffer();
		// The name is fixed, so every call for the same account returns the same
		// "downloadingMedia.dat" file.
		path.append(getTempStreamPath()).append("downloadingMedia")
				.append(DAT_SUFFIX);
		return path.toString();
	}

	/**
	 * 返回录音路径
	 * @return
	 */
	public String getRecordingPath() {
		StringBuffer path = new StringBuffer();
		path.append(getAccountCacheFilesPath()).append(RECORDING);
		return path.toString();
	}
	public String getRecordingFilePath() {
		StringBuffer path = new StringBuffer();
		// Fixed name again: each call for one account returns the same "recording.dat".
		path.append(getRecordingPath()).append("recording").append(DAT_SUFFIX);
		return path.toString();
	}

	/**
	 * 返回录音保存路径
	 * @return
	 */
	public String getRecordedRolePath(int role) {
		StringBuffer path = new StringBuffer();
		// The role segment comes from Globals.getRole(role) and ends with '/'.
		path.append(getAccountCacheFilesPath()).append(RECORDED)
				.append(Globals.getRole(role)).append("/");
		return path.toString();
	}

	public String getRecordedPath(String name) {
		StringBuffer path = new StringBuffer();
		// Takes the role from Globals.getSP_CRole() at call time rather than from a parameter.
		path.append(getAccountCacheFilesPath()).append(RECORDED)
				.append(Globals.getSP_CRole()).append("/").append(name)
				.append("/");
		return path.toString();
	}

	public String getRecordedFilePath(String name, int id) {
		StringBuffer path = new StringBuffer();
		// Example: name "a" and id 7 give ".../recorded/<role>/a/7.wav".
		path.append(getRecordedPath(name)).append(id).append(WAV_SUFFIX);
		return path.toString();
	}

	public String getHeadImgFilePath() {
		StringBuffer path = new StringBuffer();// 保存地址
		path.append(SDPath).append(PROJECT_NAME).append(CACHE).append(IMAGES)
				.append("/").append(Globals.getSP_Cname()).append("/")
				.append("head_img").append(IMAGE_SUFFIX);
		return path.toString();
	}
	
	public String getHeadTempImgFilePath() {
		StringBuffer path = new StringBuffer();// 保存地址
		path.append(SDPath).append(PROJECT_NAME).append(CACHE).append(IMAGES)
				.append("/").append(Globals.getSP_Cname()).append("/")
				.append("/head_temp_img").append(IMAGE_SUFFIX);
		return path.toString();
	}

	// 用户所有缓存路径
	public String getAllDataCacheDir() {
		StringBuffer path = new StringBuffer();
		path.append(SDPath).append(PROJECT_NAME).append(CACHE);
		return path.toString();
	}

	/**
	 * 取得打印日志的路径
	 * 
	 * @return
	 */
	public String getLogPath() {
		StringBuffer fileDir = new StringBuffer();
		// LOG_SUFFIX carries its own leading slash, so the result ends in ".../cache/log.txt".
		fileDir.append(SDPath).append(PROJECT_NAME).append(CACHE)
				.append(LOG_SUFFIX);
		return fileDir.toString();
	}

	public String getAPKPath() {
		StringBuffer fileDir = new StringBuffer();
		// APK has slashes on both sides, giving ".../cache/apk/LBStethoscope.apk".
		fileDir.append(SDPath).append(PROJECT_NAME).append(CACHE).append(APK)
				.append(APK_NAME);
		return fileDir.toString();
	}

	/**
	 * 打印异常信息到sd卡上
	 * 
	 * @param ex
	 *            要写入的异常
	 * @param isClear
	 *            true 重建日志文件后写入;false 追加写入
	 */
	public void writeExceptionLog(Throwable ex, boolean isClear) {
		Date curDate;
		FileOutputStream fos = null;
		String path = getLogPath();
		try {
			if (isClear) {
				// With isClear the stream opens on the file that FileUtil.reBuildFile returns for
				// the log path.
				fos = new FileOutputStream(FileUtil.reBuildFile(path));
			} else {
				FileUtil.checkDirectory(path);
				// The second argument true opens in append mode, so earlier entries stay in the
				// file.
				fos = new FileOutputStream(path, true);
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
			curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String _time = formatter.format(curDate);
			// Each entry is the START marker, the time, ex.toString() and the END marker with
			// CRLF, written back to back in that order.
			fos.write("-------[START]-------".getBytes());
			fos.write(_time.getBytes());
			// Throwable.toString() gives the class name and message only, not the stack trace.
			fos.write(ex.toString().getBytes());
			fos.write("-------[END]-------\r\n".getBytes());
			fos.flush();
		} catch (IOException ioe) {
			// Failures are only logged; the caller gets no signal that nothing was written.
			JLog.LogE("打印异常打印异常失败！");
		} catch (Exception e) {
			JLog.LogE("打印异常打印异常失败e！");
		} finally {
			// Runs on success and failure alike; fos is still null here if opening the file threw.
			FileUtil.closeFileOutputStream(fos);
		}
	}

	/**
	 * 打印异常信息到sd卡上
	 * 
	 * @param log
	 *            要写入的日志内容
	 * @param isClear
	 *            true 重建日志文件后写入;false 追加写入
	 */
	public void writeExceptionLog(String log, boolean isClear) {
		Date curDate;
		FileOutputStream fos = null;
		String path = getLogPath();
		try {
			if (isClear) {
				fos = new FileOutputStream(FileUtil.reBuildFile(path));
			} else {
				FileUtil.checkDirectory(path);
				fos = new FileOutputStream(path, true);
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
			curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String _time = formatter.format(curDate);
			fos.write("-------[START]-------".getBytes());
			fos.write(_time.getBytes());
			// String.getBytes() encodes with the platform default charset.
			fos.write(log.getBytes());
			fos.write("-------[END]-------\r\n".getBytes());
			fos.flush();
		} catch (IOException ioe) {
			JLog.LogE("打印异常打印异常失败！");
		} catch (Exception e) {
			JLog.LogE("打印异常打印异常失败e！");
		} finally {
			FileUtil.closeFileOutputStream(fos);
		}
	}

	public String getCacheImagePath(int show) {
		StringBuffer path = new StringBuffer();
		path.append(SDPath).append(PROJECT_NAME);
		// A show value other than 0 or 1 adds neither segment, giving SDPath +
		// "/LBStethoscope/image_cache".
		switch (show) {
		case 0:
			path.append(CACHE);
			break;
		case 1:
			path.append(LASTING);
			break;
		}
		path.append(IMAGE_CACHE);
		return path.toString();
	}

	public String createImageUrl(String url, String pg) {
		String result = null;
		// Null or empty url yields null, not an empty string.
		if (TextUtils.isEmpty(url)) {
			return result;
		}

		StringBuffer sbf = new StringBuffer();
		// A plain prefix test: "https" URLs also count as absolute, and relative ones get
		// URLs.HOST in front.
		if (!url.startsWith("http")) {
			sbf.append(URLs.HOST);
		}

		// Only a dot after the last '/' starts an extension; "v1.2/img" gets pg appended.
		if (url.lastIndexOf(".") <= url.lastIndexOf("/")) {
			url += pg;
		} else {
			// Example: url "a/b.png" with pg ".jpg" becomes "a/b.jpg".
			String substring = url.substring(0, url.lastIndexOf("."));
			url = substring + pg;
		}
		sbf.append(url);
		JLog.LogE("图片路径url = " + sbf.toString());
		result = sbf.toString();
		return result;
	}

	/**
	 * 获取路径图片
	 * 
	 * @param url
	 * @param saveType
	 *            0--cache 1--lasting
	 * @param isHide
	 * @return
	 */
	public String getImagePath(String url, int saveType, boolean isHide) {
		if (url == null || url.length() < 1) {
			return null;
		}
		// A null or empty SDPath also yields null here, so callers must handle null even for a
		// non-empty url.
		if (SDPath == null || SDPath.length() < 1) {
			return null;
		}
		StringBuffer path = new StringBuffer();
		path.append(SDPath).append(PROJECT_NAME);
		// saveType outside 0 and 1 adds no subtree segment, so the URL path sits directly under
		// PROJECT_NAME.
		switch (saveType) {
		case 0:
			path.append(CACHE);
			break;
		case 1:
			path.append(LASTING);
			break;
		}
		// s[0] always starts with '/', so the parts join with no extra separator; SDPath
		// "/sdcard", saveType 0, url "img/u/1.png" and isHide true give
		// "/sdcard/LBStethoscope/cache/img/u/1.pg".
		String s[] = splitImgURL(url);
		if (s == null) {
			return null;
		}
		path.append(s[0]);
		path.append(s[1]);
		if (isHide) {
			path.append(IMAGE_SUFFIX);
		} else {
			path.append(s[2]);
		}
		return path.toString();
	}

	/**
	 * Splits into {"/" + directory part with trailing '/', base name, extension with its dot}.
	 * Example: "img/u/1.png" gives ["/img/u/", "1", ".png"]; "img/u/1" gives ["/img/u/", "1",
	 * ".jpg"]. With no '/', part 0 is just "/". A dot before the last '/' (a host or folder) is
	 * no extension.
	 */
	private String[] splitImgURL(String url) {
		String patchs[] = null;
		if (url != null && url.length() > 0) {
			patchs = new String[3];
			if (url.lastIndexOf(".") > url.lastIndexOf("/")) {
				// With no '/' in url, lastIndexOf gives -1, the substring is empty and part 0 is
				// "/".
				patchs[0] = "/" + url.substring(0, url.lastIndexOf("/") + 1);
				patchs[1] = url.substring(url.lastIndexOf("/") + 1,
						url.lastIndexOf("."));
				patchs[2] = url.substring(url.lastIndexOf("."), url.length());
			} else {
				patchs[0] = "/" + url.substring(0, url.lastIndexOf("/") + 1);
				patchs[1] = url.substring(url.lastIndexOf("/") + 1);
				patchs[2] = ".jpg";
			}
		}
		return patchs;
	}

	/**
	 * 获取路径文件
	 * 
	 * @param url
	 *            分割url
	 * @param saveType 0--cache 1--lasting
	 *            保存类型
	 * @param isHide
	 *            是否隐藏名称
	 * @return
	 */
	public String getFilePath(String url, int saveType, boolean isHide) {
		if (url == null || url.length() < 1) {
			return null;
		}
		if (SDPath == null || SDPath.length() < 1) {
			return null;
		}
		StringBuffer path = new StringBuffer();
		path.append(SDPath).append(PROJECT_NAME);
		switch (saveType) {
		case 0:
			path.append(CACHE);
			break;
		case 1:
			path.append(LASTING);
			break;
		}
		// Example: url "f/a/r.mp3", saveType 1 and isHide false give SDPath +
		// "/LBStethoscope/lasting/f/a/r.mp3"; isHide true ends it in "r.cfg".
		String s[] = splitFileURL(url);
		if (s == null) {
			return null;
		}
		path.append(s[0]);
		path.append(s[1]);
		if (isHide) {
			path.append(FILE_SUFFIX);
		} else {
			path.append(s[2]);
		}
		return path.toString();
	}

	/**
	 * 获取路径文件
	 * 
	 * @param url
	 *            分割url
	 * @param saveType 0--缓存 1--download
	 *            保存类型
	 * @param isHide
	 *            是否隐藏名称
	 * @return
	 */
	public String getFile2Path(String url, int saveType, boolean isHide) {
		if (url == null || url.length() < 1) {
			return null;
		}
		if (SDPath == null || SDPath.length() < 1) {
			return null;
		}
		StringBuffer path = new StringBuffer();
		path.append(SDPath).append(PROJECT_NAME);
		switch (saveType) {
		case 0:
			path.append(CACHE);
			break;
		case 1:
			// Here saveType 1 maps to the download subtree, not lasting.
			path.append(DOWNLOAD);
			break;
		}
		String s[] = splitFileURL(url);
		if (s == null) {
			return null;
		}
		path.append(s[0]);
		path.append(s[1]);
		if (isHide) {
			path.append(FILE_SUFFIX);
		} else {
			path.append(s[2]);
		}
		return path.toString();
	}

	/**
	 * Example: "f/a/r.mp3" gives ["/f/a/", "r", ".mp3"]. A name with no dot after the last '/' has
	 * an empty extension: "f/a.b/r" gives ["/f/a.b/", "r", ""].
	 */
	private String[] splitFileURL(String url) {
		String patchs[] = null;
		if (url != null && url.length() > 0) {
			patchs = new String[3];
			// _dot marks where the extension starts, or the url length when there is none, so the
			// last part can be empty.
			int _dot = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length();
			patchs[0] = "/" + url.substring(0, url.lastIndexOf("/") + 1);
			patchs[1] = url.substring(url.lastIndexOf("/") + 1,
					_dot);
			patchs[2] = url.substring(_dot, url.length());
		}
		return patchs;
	}

	public String getSDPath() {
		// External storage counts as usable only when its state equals MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			// Fallback is the app-private cache directory taken from AppContext's context.
			String dir = AppContext.getContext().getCacheDir().getAbsolutePath();
			Log.e("SDCARD", "sdcard不存在,改安装目录：" + dir);
			return dir;
		}
	}

}
