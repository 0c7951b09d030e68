/*
 * Hashes a string's default-charset bytes with the named MessageDigest algorithm and returns
 * lowercase hex. A null or empty name falls back to SHA-256, and an unknown name yields null.
 */
package com.netease.mobidroid.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil
{
	public static final String defaultAlgorithm = "SHA-256";

	public HashUtil()
	{
	}

	public static String hash(String input, String algorithm)
	{
		String result = null;

		byte[] input_bytes = input.getBytes();
		try
		{
			if (algorithm == null || algorithm.equals(""))
			{
				algorithm = defaultAlgorithm;
			}

			MessageDigest digester = MessageDigest.getInstance(algorithm);
			digester.update(input_bytes);
			byte data[] = digester.digest();
			result = toHex(data);

		}
		catch (NoSuchAlgorithmException nsae)
		{
		}
		return result;
	}

	public static String toHex(byte[] data)
	{
		String result = "";
		for (int i = 0; i < data.length; ++i)
		{
			// Masking with 0xFF maps the signed byte to 0–255, and a single digit gets a leading
			// zero, so -1 gives "ff" and 10 gives "0a".
			String temp = Integer.toHexString(data[i] & 0xFF);
			if (temp.length() == 1) result += "0";
			result += temp;
		}

		return result;
	}
}
