/*
 * Copies files and directory trees out of the APK assets onto the file system, and compares an
 * asset's size with a copied file. copyFile walks the assets recursively, creating target
 * directories through FileUtils and handing each file to copyFileFromAssets. Both copy variants
 * skip a target that already exists. On an IOException they close and delete the partial target,
 * so a later call can copy it again.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsFileUtils {
	public static int BUFFER_SIZE = 4098;
	
	/** 
	 * 复制assets中的文件或目录
	 * @param oldPath 在assets中的路径
	 * @param newPath 目标路径
	 * @throws IOException 
	 */  
	public static void copyFile(Context context, String oldPath, String newPath) throws IOException {   
	    // An empty listing is taken to mean oldPath is a file, so an empty assets directory also
	    // goes down the file branch.
	    String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名  
	    if(fileNames.length == 0){  
	    	copyFileFromAssets(context,oldPath, newPath);//如果是文件  
	    }else{//如果是目录  
	        for(int i=0;i<fileNames.length;i++){  
	            // Both branches recurse with the same paths, e.g. "fonts/a.ttf" with newPath +
	            // File.separator + "a.ttf"; a subdirectory first gets its target folder, while a
	            // file is listed again by the recursive call and lands in the file branch.
	            if(context.getAssets().list(oldPath + "/" + fileNames[i]).length == 0){//如果是文件  
	                copyFile(context,oldPath + "/" + fileNames[i], newPath + File.separator + fileNames[i]);  
	            }else{//如果是目录  
	                if(!FileUtils.isFileExist(newPath + File.separator + fileNames[i])){  
	                	FileUtils.createSDDir(newPath + File.separator + fileNames[i]);  
	                }  
	                copyFile(context,oldPath + "/" + fileNames[i], newPath + File.separator +  fileNames[i]);  
	            }  
	        }  
	    }  
	}

	/**
	 * 从assets中复制文件到手机
	 * @param context 上下文
	 * @param oldPath	在assets中的路径，不是/开始
	 * @param newPath 目标路径
	 */
	public static void copyFileFromAssets(Context context, String oldPath, String newPath, OnCopyFileListener listener) {

		File file = new File(newPath);
		// An existing target is left untouched whatever its contents or size.
		if (!file.exists()) {
			
			InputStream is = null;
			OutputStream os =null;
			try {
				is = context.getAssets().open(oldPath);
				os=new FileOutputStream(newPath);
				byte[] buffer = new byte[BUFFER_SIZE];
				int length;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
					// onCoping fires once per chunk written; if every read fills the buffer, a
					// 10000-byte file gives reads of 4098, 4098 and 1804 bytes, so three calls.
					if(listener != null)listener.onCoping();
				}
				// Reported only once the whole file has been written.
				if(listener != null)listener.onCoped();
			} catch (IOException e) {
				e.printStackTrace();
				// The partial target is closed and deleted so the exists check above does not skip
				// it on the next call.
				if(os != null)FileUtils.closeStream(os);
				file.delete();
			}finally{
				if(is != null)FileUtils.closeStream(is);
				if(os != null)FileUtils.closeStream(os);
			}
		}

	}
	
	public static void copyFileFromAssets(Context context, String oldPath, String newPath) {

		File file = new File(newPath);
		if (!file.exists()) {
			
			InputStream is = null;
			OutputStream os =null;
			try {
				is = context.getAssets().open(oldPath);
				os=new FileOutputStream(newPath);
				// Same flow as the listener variant, except that the byte loop is left to
				// FileUtils.copy and no progress is reported.
				FileUtils.copy(is, os);
			} catch (IOException e) {
				e.printStackTrace();
				if(os != null)FileUtils.closeStream(os);
				file.delete();
			}finally{
				if(is != null)FileUtils.closeStream(is);
				if(os != null)FileUtils.closeStream(os);
			}
		}

	}
	
	
	/**
	 * Returns true only when both streams report the same available() count; any IOException, for
	 * example a missing target file, gives false.
	 */
	public static boolean compareFileSize(Context context, String oldPath, String newPath) {

		boolean isSameSize = false;
		InputStream is = null;
		InputStream io = null;
		int sizea = 0;
		int sizeb = 0;
		try {
			is = context.getAssets().open(oldPath);
			io = new FileInputStream(newPath);
			sizea = is.available();
			sizeb = io.available();
			if(sizea == sizeb){
				isSameSize =true;
			}
			else
				isSameSize =false;
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(is != null)FileUtils.closeStream(is);
			if(io != null)FileUtils.closeStream(io);
		}
		
		return isSameSize;

	}

	/**
	 * onCoping follows each chunk written and onCoped comes once after the last; neither fires
	 * when the target already exists, and onCoped does not fire when the copy fails.
	 */
	public interface OnCopyFileListener{
		
		void onCoping();
		void onCoped();
		
	}
	
}
