/*
 * Encrypts or decrypts a byte array with AES in CBC mode with PKCS5 padding, given the IV and key
 * bytes.
 */
package com.sec.android.sCloudRelayData.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static byte[] encrypt(byte[] ivBytes, byte[] keyBytes, byte[] data) throws GeneralSecurityException {
		return run(Cipher.ENCRYPT_MODE, ivBytes, keyBytes, data);
	}

	public static byte[] decrypt(byte[] ivBytes, byte[] keyBytes, byte[] data) throws GeneralSecurityException {
		return run(Cipher.DECRYPT_MODE, ivBytes, keyBytes, data);
	}

	// n bytes, each of value b
	public static byte[] generateByteArr(byte b, int n) {
		byte[] arr = new byte[n];
		Arrays.fill(arr, b);
		return arr;
	}

	private static byte[] run(int mode, byte[] ivBytes, byte[] keyBytes, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// A new Cipher is made per call, so calls share no state. The key size follows keyBytes'
		// length, 32 bytes giving AES-256, and the IV must be 16 bytes.
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
		return cipher.doFinal(data);
	}
}
