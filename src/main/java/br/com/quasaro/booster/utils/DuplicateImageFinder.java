/*
 * Finds gallery images whose bytes are identical. listImagePaths pulls every image file path from
 * the media store. findDuplicateImages sorts those paths and compares each pair byte by byte
 * through sameContent. It returns each path that matched at least one other. New file streams are
 * opened for every pair, so the work grows with the square of the image count times the file
 * sizes.
 */
package br.com.quasaro.booster.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DuplicateImageFinder {
    /**
     * InputStream.read returns this value when the stream has ended.
     */
    private static int endOfStream = -1;

    /**
     * Lista o caminhos de todas imagens encontradas na galeria     *
     */
    public static ArrayList<String> listImagePaths(Activity activity) {
        ArrayList<String> result = new ArrayList<>();

        final Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        final ContentResolver resolver = activity.getContentResolver();

        // A missing media provider gives a null cursor and no paths.
        final Cursor cursor = resolver.query(collection, projection, null, null,
                null);
        if (cursor == null) {
            return result;
        }
        // DATA holds each image's file path; getColumnIndexOrThrow throws if either column is
        // absent from the cursor.
        int fileColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            result.add(cursor.getString(fileColumn));
        }
        cursor.close();

        return result;
    }

    /**
     * Verifica se os dois arquivos são iguais     *
     */
    public static boolean sameContent(InputStream fis, InputStream fis2) throws IOException {
        boolean error = false;

        // Buffering makes the single-byte reads below cheap; streams that are already buffered are
        // used as they are.
        if (!(fis instanceof BufferedInputStream)) {
            fis = new BufferedInputStream(fis);
        }
        if (!(fis2 instanceof BufferedInputStream)) {
            fis2 = new BufferedInputStream(fis2);
        }

        // Returns false at the first byte that differs, and also when the second stream ends
        // early, since its -1 never equals a real byte.
        for (int ch = fis.read(); endOfStream != ch; ch = fis.read()) {

            if (ch != fis2.read()) return error;
        }

        // When the first stream has ended, the contents are equal only if the second has ended
        // too; "abc" against "abcd" matches three bytes and then fails here.
        error = fis2.read() == endOfStream ? true : false;

        return error;
    }

    /**
     * Traz imagens duplicadas
     */
    public static ArrayList<String> findDuplicateImages(Activity activity) {

        FileInputStream fis = null;
        FileInputStream fis2 = null;

        ArrayList<String> result = new ArrayList<>();

        ArrayList<String> paths = (ArrayList<String>) listImagePaths(activity);

        // Sorting fixes the order in which paths are compared and added to the result.
        Collections.sort(paths);

        Boolean error;

        for (int i = 0; i < paths.size(); i++) {

            Log.d("I", i + " ITEM");
            Log.d("PATH", paths.get(i));

            // Each pair is compared once, with the later paths only.
            for (int x = i + 1; x < paths.size(); x++) {
                // Two entries with the same path string are not compared, so a file is never
                // matched with itself.
                if (!paths.get(i).equals(paths.get(x))) {

                    // each comparison needs a fresh stream of the first file
                    try {
                        fis = new FileInputStream(paths.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fis = null;
                    }

                    try {
                        fis2 = new FileInputStream(paths.get(x));
                    } catch (Exception e) {
                        e.printStackTrace();
                        fis2 = null;
                    }

                    // Any exception from the comparison is printed and the pair counts as
                    // different; the finally block closes whichever streams opened.
                    try {
                        error = sameContent(fis, fis2);

                        // A path that matches several others is listed once.
                        if (error) {
                            if (!result.contains(paths.get(x))) result.add(paths.get(x));
                            if (!result.contains(paths.get(i))) result.add(paths.get(i));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) fis.close();
                            if (fis2 != null) fis2.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }
}
