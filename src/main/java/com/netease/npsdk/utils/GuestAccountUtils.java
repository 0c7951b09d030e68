/*
 * Keeps a guest token as a UTF-8 text file under the app's internal files directory, named after
 * the middle app id. `saveGuestToken` replaces the whole file, and `readGuestToken` returns its
 * full contents, or null when reading fails, including when no file exists yet.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class GuestAccountUtils {
    private static final String GUEST_DIR = ".Android/data/guest";
    private static final String GUEST_FILE_SUFFIX = ".GUEST";
    /**
     * Reads one char at a time until `read` returns -1, so a multi-line token comes back intact.
     * Any `IOException`, such as a missing file, is printed and yields null.
     */
    public static String readGuestToken(Context context){
        File file = getGuestFile(context);
        FileInputStream fis;
        InputStreamReader isr;
        StringBuffer buffer;
        Reader in;
        try {
            buffer = new StringBuffer();
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            in = new BufferedReader(isr);
            int i;
            while ((i = in.read()) > -1) {
                buffer.append((char) i);
            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * `FileOutputStream` without append truncates the file, so only the latest token is kept.
     * Write errors are only printed, and the caller gets no signal.
     */
    public static void saveGuestToken(Context context,String token){
        File file = getGuestFile(context);
        LogHelper.log("saveGuestToken+++++++++"+file.getPath());
        FileOutputStream fos;
        Writer out;
        try {
            fos = new FileOutputStream(file);
            out = new OutputStreamWriter(fos, "UTF-8");
            out.write(token);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Either branch yields filesDir/.Android/data/guest/<middleAppid>.GUEST and creates the
     * directory first if absent; the result of `mkdirs` is ignored.
     */
    private static File getGuestFile(Context context) {
        File guestFile;
        // The token stays in the app's own files, mounted storage or not, where other apps cannot read it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File guestDir = new File(context.getFilesDir(), GUEST_DIR);
            if(!guestDir.exists()) {
                guestDir.mkdirs();
            }
            guestFile = new File(guestDir, IUtils.getMiddleAppid() + GUEST_FILE_SUFFIX);
        } else {
            File guestDir = new File(context.getFilesDir(), GUEST_DIR);
            if(!guestDir.exists()) {
                guestDir.mkdirs();
            }
            guestFile = new File(guestDir, IUtils.getMiddleAppid() + GUEST_FILE_SUFFIX);
        }
        return guestFile;
    }
}
