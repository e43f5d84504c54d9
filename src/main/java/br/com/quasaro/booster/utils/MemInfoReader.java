/*
 * Reads the total memory figure from /proc/meminfo and returns it in bytes, or 0 when the file
 * cannot be read.
 */
package br.com.quasaro.booster.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemInfoReader {

	/**
	 * Lê memoria
	 * @return LONG
	 */
	public static long readTotalMemory() {
		long TOTAL_MEMORY = 0;
		try {
			FileReader fstream = new FileReader("/proc/meminfo");
			BufferedReader in = new BufferedReader(fstream, 8192);
			String TAG = "tag";

			// The first two lines are joined after the word "tag" and split on whitespace, so
			// index 2 is the first line's value and index 5 the second line's, both in kB.
			for (int i = 0; i < 2; i++) {
				TAG += " " + in.readLine();
			}
			String[] b = TAG.split("\\s+");
			for (String item : b) {
				Log.i(TAG, item + "\t");
			}
			TOTAL_MEMORY = Integer.valueOf(b[2]);

			long FREE_MEMORY = Integer.valueOf(b[5]) / 1024;
			Log.d("MEM", "FREE "+FREE_MEMORY+" MB");

			Log.d("MEM", "INIT "+TOTAL_MEMORY * 1024+" MB");

			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return TOTAL_MEMORY * 1024;
	}
}
