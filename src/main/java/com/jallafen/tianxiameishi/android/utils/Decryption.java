/*
 * init must run before encrypt or decrypt, because both build their key through secret(), which
 * reads preferences from the stored context. encrypt lays out its bytes as the 16 IV bytes
 * followed by the cipher text, and decrypt splits the decoded bytes at the same offset, so the two
 * must change together. A value opens only with the same key name and the same stored secret it
 * was sealed with. A new secret leaves earlier values unreadable, typically surfacing as a
 * BadPaddingException.
 */
package com.jallafen.tianxiameishi.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's stored credentials: AES-128/CBC with a random IV put in front of the
 * cipher text, Base64. The key is the SHA-256 of this install's secret and the caller's key name;
 * the secret is 16 random bytes, made on first use and kept in the app's private preferences.
 */
public class Decryption {

	/**
	 * A separate preferences file that holds only the per-install secret.
	 */
	private static final String SECRET_PREFS = "com.jallafen.tianxiameishi.android.credentials";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static Context context;

	/** MyApplication hands over its context as it starts, before any credential is read. */
	public static void init(Context appContext) {
		context = appContext;
	}

	/**
	 * synchronized so that two first calls running at once cannot each make and store a different
	 * secret.
	 */
	private static synchronized String secret() {
		SharedPreferences preferences = context.getSharedPreferences(SECRET_PREFS, Context.MODE_PRIVATE);
		// A missing entry reads as empty, and that case makes and stores a new secret.
		String secret = preferences.getString("secret", "");
		if (secret.equals("")) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
			preferences.edit().putString("secret", secret).commit();
		}
		return secret;
	}

	private static SecretKeySpec key(String keyName) throws NoSuchAlgorithmException {
		// Joining the secret and the key name with ':' gives each key name its own key; the
		// 32-byte hash is cut to its first 16 bytes for AES-128.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((secret() + ":" + keyName).getBytes(UTF8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static String encrypt(String keyName, String plain) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key(keyName), new IvParameterSpec(iv));
		} catch (InvalidAlgorithmParameterException e) {
			// A rejected IV is reported as InvalidKeyException, so callers deal with one list of
			// exceptions.
			throw new InvalidKeyException(e);
		}
		byte[] sealed = cipher.doFinal(plain.getBytes(UTF8));
		// For example, a 5-byte plain text pads to one 16-byte block, giving 16 + 16 = 32 bytes
		// before Base64.
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String keyName, String encoded) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
		// PKCS5 output is at least one block, so valid input holds at least the IV plus one cipher
		// block, which is 32 bytes.
		if (data.length < 32) {
			throw new IllegalBlockSizeException("too short");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try {
			cipher.init(Cipher.DECRYPT_MODE, key(keyName), new IvParameterSpec(data, 0, 16));
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e);
		}
		// Only the bytes after the 16-byte IV are deciphered.
		return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
	}
}
