/*
 * Checks a file against an expected MD5 hex string. computeMd5 streams the file through an MD5
 * digest in 8 KB chunks and returns 32 lowercase hex digits. It returns null when the digest or
 * the file cannot be opened. verify compares that result with the given string, ignoring case, and
 * returns false on missing input. Unlike the Logger wrapper, it logs through android.util.Log
 * directly, so its lines appear whatever the debug flag says.
 */
package com.netease.mobidroid.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
    private static final String TAG = "MD5";

    public static boolean verify(String md5, File update)
    {
        boolean result = false;

        // A null or empty md5, or a null file, gives false without reading anything.
        if (!TextUtils.isEmpty(md5) && update != null)
        {
            String calculatedDigest = computeMd5(update);
            if (calculatedDigest == null)
            {
                Log.e(TAG, "calculatedDigest null");
            }
            else
            {
                Log.v(TAG, "Calculated digest: " + calculatedDigest);
                Log.v(TAG, "Provided digest: " + md5);
                // Ignoring case lets an expected digest written in uppercase still match the
                // lowercase output.
                result = calculatedDigest.equalsIgnoreCase(md5);
            }
        }
        else
        {
            Log.e(TAG, "MD5 string empty or updateFile null");
        }
        return result;
    }

    public static String computeMd5(File updateFile)
    {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e1)
        {
            Log.e(TAG, "Exception while getting digest", e1);
            return null;
        }

        InputStream is;
        try
        {
            is = new FileInputStream(updateFile);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try
        {
            // The loop stops when read returns -1 at end of stream, and also on 0.
            while ((read = is.read(buffer)) > 0)
            {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes the 16 bytes a non-negative number. toString(16) drops leading zeros,
            // and the format pads back to 32 characters. A digest whose first byte is 0x0a prints
            // as 31 digits and gets one '0' in front.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        }
        catch (IOException e)
        {
            // A read error escapes as an unchecked exception rather than as null, so verify's
            // callers see it too.
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally
        {
            try
            {
                // This runs on every path after the stream was opened, including when an exception
                // is thrown.
                is.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }
}
