package com.melmerix.lbstethoscope.util.record;

import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and folder helpers for the recording, cache and download paths.
 */
public class FileUtil {

	/** Free space in MB on the file system holding path. */
	public static long getSDFreeSize(String path) {
		StatFs sf = new StatFs(path);
		// Integer division truncates: 1.9 MB free reports 1.
		return sf.getAvailableBytes() / 1024 / 1024;
	}

	/** Deletes the file if present and creates it empty, with its parent folders. */
	public static File reBuildFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		checkDirectory(path);
		// Throws IOException when the parent folder could not be created.
		file.createNewFile();
		return file;
	}

	/** Makes sure the parent folder of filePath exists. */
	public static void checkDirectory(String filePath) {
		File parent = new File(filePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	public static void closeFileOutputStream(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Deletes a file, or a folder with everything in it. A missing path is not an error. */
	public static void delFiles(String path) throws IOException {
		delete(new File(path));
	}

	private static void delete(File file) throws IOException {
		// A missing path returns quietly, as promised above.
		if (!file.exists()) {
			return;
		}
		// Children go first because a folder must be empty to be deleted; listFiles returns null
		// for plain files.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The first failure stops the walk; anything already deleted stays deleted.
		if (!file.delete()) {
			throw new IOException("cannot delete " + file.getAbsolutePath());
		}
	}

	public static boolean isFileExists(String path) {
		// False for folders and for missing paths.
		return path != null && new File(path).isFile();
	}

	/** True when dirPath is a folder holding at least one file and none of its files is empty. */
	public static boolean isFilesExist(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// A missing path, a plain file or an empty folder all return false.
		if (files == null || files.length == 0) {
			return false;
		}
		for (File f : files) {
			// Subfolders are not checked, so an empty subfolder does not make this false.
			if (f.isFile() && f.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/** Size in bytes of a file, or of all files under a folder. */
	public static long getDirSize(String path) {
		return size(new File(path));
	}

	private static long size(File file) {
		// A missing path is neither a file nor listable, so it counts as 0.
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}
}
