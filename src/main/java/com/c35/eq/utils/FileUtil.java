/*
 * Small file helpers that create parent directories, read the first line, read or write whole byte
 * arrays, and build user file paths.
 */
package com.c35.eq.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	private final static String TAG = FileUtil.class.getSimpleName();

	public static void ensureFilePath(String filename) {
		int position = filename.lastIndexOf(File.separator);
		// An index of 0 or -1 means there is no parent part, as in 'a.txt' or '/a.txt', so nothing
		// is created; '/x/y/z.txt' creates '/x/y'.
		if (position > 0) {
			File directory = new File(filename.substring(0, position));
			directory.mkdirs();
		}
	}

	public static String getFirstLineFromFile(String filename) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			try {
				String readLine = reader.readLine();
				if (readLine != null) {
					return readLine;
				} else {
					return "";
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "|" + e.getCause());
		}
		return "";
	}

	/**
	 * 仅支持文件大小在2G范围以内
	 */
	public static byte[] readFileContents(String filename, int filesize)
			throws IOException {
		byte[] filecontent = new byte[filesize];
		InputStream is = new FileInputStream(new File(filename));
		Log.i(TAG, filename + filesize);
		int offset = 0;
		try {
			// read may return fewer bytes than asked, so the loop keeps reading at offset until
			// filesize bytes are in or read returns -1 at end of stream.
			for (int readcount; (offset < filesize)
					&& ((readcount = is.read(filecontent, offset, filesize
							- offset)) >= 0); offset += readcount) {
			}

			Log.i(TAG, "" + offset);
			// A file shorter than filesize ends the loop early and is reported here; bytes beyond
			// filesize are never read.
			if (offset < filesize) {
				throw new IOException("Could not completely read file "
						+ filename);
			}
			return filecontent;
		} finally {
			is.close();
		}
	}

	public static void writeFileContents(String filename, byte[] filecontent)
			throws IOException {
		// Replaces any existing content of the file.
		FileOutputStream os = new FileOutputStream(new File(filename));
		try {
			os.write(filecontent, 0, filecontent.length);
		} finally {
			os.close();
		}
	}

	public static String getUserFilePath(String rootPath, String uid) {
		return "" + rootPath;
	}

	public static String getUserFilePath(String rootPath, String uid,
			String filename) {
		return rootPath + File.separator + filename;
	}

}
