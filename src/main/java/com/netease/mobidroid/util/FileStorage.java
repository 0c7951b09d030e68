/*
 * Writes and reads small text files in a "hubble" directory at the root of external storage.
 * writeFile creates the directory when needed and writes only files that do not yet exist, so
 * existing content is never replaced. readFile returns the whole file as a string, or "" when it
 * cannot be opened or read. Both use the platform default charset.
 */
package com.netease.mobidroid.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage
{
    private static final String TAG = "FileUtil";
    private static final String dirName = "hubble";

    public static void writeFile(String filename, String content)
    {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted for writing, the method returns silently.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File path = Environment.getExternalStorageDirectory();
            if (path != null)
            {
                File file = new File(path + File.separator + dirName);

                if (!file.exists())
                {
                    // If the directory cannot be created, opening the file below throws
                    // FileNotFoundException, which is only printed.
                    file.mkdirs();
                }
                String fullFile = file.getAbsolutePath() + File.separator + filename;

                File f = new File(fullFile);

                FileOutputStream out = null;

                // An existing file is left untouched, so a later write with the same name has no
                // effect.
                if (!f.exists())
                {
                    try
                    {
                        out = new FileOutputStream(f);
                        out.write(content.getBytes());
                        out.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Closing again in finally covers the case where write throws. Closing a
                        // FileOutputStream a second time does nothing.
                        if (null != out)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public static String readFile(String path)
    {
        String ret = "";
        // The path is joined the same way as in writeFile, but no mount check is made here.
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + dirName + File.separator + path;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fullPath);
            // The buffer is sized from available(), which for a local file stream is the remaining
            // length, so a 42-byte file gives 42. The file is then read in one call.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            ret = new String(bytes);
            in.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // "" comes back both for a missing or unreadable file and for an empty one.
        return ret;
    }
}
