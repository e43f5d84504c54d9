/*
 * Formats a byte count with 1024-based units: plain bytes below 1024, then KB, MB and GB.
 */
package br.com.quasaro.booster.utils;

public class SizeFormatter {
    /**
     * Formata o tamanho do arquivo
     * @param size
     * @param decimalPlaces
     * @return String
     */
    public static String formatSize(long size, int decimalPlaces) {
        String result;

        // With 1536 and one decimal place the result is "1.5 KB", using the locale's separator;
        // the GB branch always uses two places, whatever decimalPlaces says.
        if (1024 > size) {
            result = String.valueOf(size) + " B";
        } else if (1024 * 1024 > size) {
            result = String.valueOf(String.format("%." + decimalPlaces + "f", size / 1024.0f)) + " KB";
        } else if ((1024 * 1024 * 1024) > size) {
            result = String.valueOf(String.format("%." + decimalPlaces + "f", size / (1024.0f * 1024))) + " MB";
        } else {
            result = String.valueOf(String.format("%.2f", size / (1024.0f * 1024 * 1024))) + " GB";
        }

        return result;
    }
}
