/*
 * Reports the free and total size in bytes of the internal data partition by multiplying StatFs
 * block counts by the block size.
 */
package br.com.quasaro.booster.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {

	/**
	 * The constructor writes this static field, so all instances share the last context given; the
	 * static methods do not read it.
	 */
	private static Context appContext;

	public StorageInfo(Context app_context){
		appContext = app_context;
	}
	public static long getAvailableStorage(){
		File internalStorageDir = Environment.getDataDirectory();
		StatFs internalStorage = new StatFs(internalStorageDir.getPath());
		long blockSize = internalStorage.getBlockSize();
		long availBlocks = internalStorage.getAvailableBlocks();
		// Both factors are long, so the product does not overflow int on large partitions.
		long spaceRemaining = availBlocks * blockSize ;
		return spaceRemaining;

	}
	public static long getTotalStorage(){
		File internalStorageDir = Environment.getDataDirectory();
		StatFs internalStorage = new StatFs(internalStorageDir.getPath());
		long blockSize = internalStorage.getBlockSize();
		long totalBlocks = internalStorage.getBlockCount();
		long totalSpace = totalBlocks * blockSize ;
		return totalSpace;

	}

}
