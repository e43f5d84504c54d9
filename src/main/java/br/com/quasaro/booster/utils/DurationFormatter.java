/*
 * Turns a minute count into short text: 125 gives "2h 5m", 120 gives "2h " and 0 gives an empty
 * string.
 */
package br.com.quasaro.booster.utils;

public class DurationFormatter {
	public static String formatDuration(int durationMin) {
		int hours = durationMin / 60;
		int min = durationMin % 60;

		String result = "";
		if (hours > 0) {
			result = hours + "h ";
		}
		if (min > 0) {
			result += min + "m";
		}

		return result;
	}
}
