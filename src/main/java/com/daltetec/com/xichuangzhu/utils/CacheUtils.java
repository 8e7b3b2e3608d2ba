/*
 * Stores and restores single Java-serialized objects, one per file name, in the app's private file
 * storage. saveObject deletes any previous file before writing. readObject returns null when the
 * context is null, the file is absent or reading fails, and it deletes the file when the stored
 * class no longer matches. isReadDataCache performs a full read only to test whether one succeeds.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {

	public static final String SEARCH_HISTORY = "SEARCH_HISTORY";
	public static final String QUOTE_THEME_SUBSC = "QUOTE_THEME_SUBSC";
	public static final String QUOTE_AUTHOR_SUBSC = "QUOTE_AUTHOR_SUBSC";

	/**
	 * 保存对象
	 * @param file 缓存文件名
	 * @param ser 要保存的对象
	 * @return 是否保存成功
	 */
	public static boolean saveObject(Context context, String file, Object ser) {


		if (context == null) {
			return false;
		}
		
		// The old file is removed first, so a failed write does not leave the previous object
		// behind.
		CacheUtils.deleteCache(context, file);
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// ser and everything it references must be serializable; otherwise writeObject throws
			// and the method returns false.
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// If opening failed, oos or fos is still null and its close throws a
			// NullPointerException, which the empty catch absorbs.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取对象
	 * @param file 缓存文件名
	 * @return 读取到的对象，失败时为null
	 */
	public static Object readObject(Context context, String file) {

		
		if (context == null) {
			return null;
		} else {
			if (!isExistDataCache(context, file)) {
				return null;
			}
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * 判断缓存是否可读取
	 * @param cachefile 缓存文件名
	 */
	public static boolean isReadDataCache(Context context, String cachefile){
		// It deserializes the whole object only to test it, so it costs a full readObject and can
		// delete an incompatible file along the way.
		return readObject(context, cachefile) != null;
	}

	/**
	 * 判断缓存是否存在
	 * @param cachefile 缓存文件名
	 */
	public static boolean isExistDataCache(Context context, String cachefile) {
		boolean exist = false;
		
		if (context == null) {
			return false;
		}
		
		// getFileStreamPath resolves the name inside the app's private files directory, the same
		// place openFileOutput writes to.
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/** 删除缓存 */
	public static void deleteCache(Context context, String cachefile) {
		// 判断是否存在数据缓存文件
		if (isExistDataCache(context, cachefile))
			context.deleteFile(cachefile);
	}

}
