/*
 * Returns the free megabytes at a path using StatFs, or 100 when the query throws or yields zero.
 */
package com.cc.promote.util;

import android.os.StatFs;

public class StorageUtil {

	/**
	 * 获取某个路径下可用存储空间的容量
	 */
	public float getFreeSpaceMb(String path) {
		float freeSpace = 100;
		try {
			StatFs sf = new StatFs(path);
			// The long cast stops int overflow: 4096-byte blocks × 262144 free gives 1024.0.
			float space = (sf.getBlockSize() * (long)sf.getFreeBlocks() / 1024 / 1024.0F);
			if (space > 0) {
				freeSpace = space;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return freeSpace;
	}
}
