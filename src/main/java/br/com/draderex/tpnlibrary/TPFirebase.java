/*
 * Starts Firebase in a fixed order: the default app is created if none exists, and performance
 * collection is switched from a remote config flag before a boot trace starts. Two named apps are
 * then set up with API keys decrypted from string resources. initialized is the only public entry
 * and runs these steps in that order. A decryption failure is logged and skips only the named
 * apps.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import plugin.firebase_performance_monitoring.LuaLoader;

public class TPFirebase {

	private static void ensureDefaultFirebaseApp(Context context) {
		// Creating it only when no app exists lets a repeated call pass without creating it again.
		if (FirebaseApp.getApps(context).isEmpty()) {
			FirebaseApp.initializeApp(context);
		}
	}

	private static void initializePerformanceMonitoring() {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigValue disableFirebasePerformanceMonitoring = remoteConfig.getValue("DisableFirebasePerformanceMonitoring");
		// Collection stays on unless the flag has a default or fetched value that is true; a
		// static source means neither exists, so it counts as not disabled.
		LuaLoader.setPerformanceCollectionEnabled(
				disableFirebasePerformanceMonitoring.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC || !disableFirebasePerformanceMonitoring.asBoolean());

		LuaLoader.startNewTrace("boot_until_before_lua_loading");
	}

	/**
	 * Reads both encrypted API keys, decrypts them and creates the dev and prod named apps, but
	 * only while fewer than two apps exist.
	 */
	private static void initializeFirebaseAuthenticator(Context context) {
		final String keyEncrypt = "YOUR_AES_KEY_16B";

		String devApiKey = "";
		String prodApiKey = "";

		try {
			// Each resource holds the comma-separated byte list that decrypt parses.
			String devApiEnc = context.getResources().getString(plugin.firebase.R.string.devApi);
			String prodApiEnc = context.getResources().getString(plugin.firebase.R.string.prodApi);
			devApiKey = decrypt(devApiEnc, keyEncrypt);
			prodApiKey = decrypt(prodApiEnc, keyEncrypt);

		} catch (Exception e) {
			TPNEnvironment.logException(e);
			// Returning here means the named apps are never created with blank keys.
			return;
		}

		// Verify if initialization is needed
		if (FirebaseApp.getApps(context).size() < 2) {
			// Dev Options
			FirebaseOptions devOptions = new FirebaseOptions.Builder()
					.setApplicationId("YOUR_DEV_FIREBASE_APP_ID")
					.setApiKey(devApiKey)
					.build();

			// Prod Options
			FirebaseOptions prodOptions = new FirebaseOptions.Builder()
					.setApplicationId("YOUR_PROD_FIREBASE_APP_ID")
					.setApiKey(prodApiKey)
					.build();

			// Initialize Dev App
			FirebaseApp.initializeApp(context, devOptions, "devAuthServer");

			// Initialize Prod App
			FirebaseApp.initializeApp(context, prodOptions, "prodAuthServer");
		}
	}

	/**
	 * The default app is ensured first because FirebaseRemoteConfig.getInstance works on the
	 * default app.
	 */
	public static void initialized(Context context) {
		ensureDefaultFirebaseApp(context);
		initializePerformanceMonitoring();
		initializeFirebaseAuthenticator(context);
	}

	// Utilidades de criptografia para o server auth do Firebase
	private static String decrypt(String encryptedValue, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
		// Parses a list of signed decimal bytes; e.g. "-3,120" becomes bytes 0xFD and 0x78. A
		// non-number throws NumberFormatException.
		String[] parts = encryptedValue.split(",");
		byte[] value = new byte[parts.length];
		for (int i = 0; i < parts.length; i ++) {
			value[i] = (byte) Integer.parseInt(parts[i]);
		}

		// key.getBytes uses the platform default charset, and AES needs the result to be 16, 24 or
		// 32 bytes long.
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		// Must match the scheme used to produce the stored values; a wrong key or damaged bytes
		// usually ends in BadPaddingException.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		byte[] decrypted = cipher.doFinal(value);

		return new String(decrypted, "UTF-8");
	}

	/**
	 * Produces the format decrypt reads: each encrypted byte as a signed decimal, joined by
	 * commas.
	 */
	private static String encrypt(String value, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		byte[] encrypted = cipher.doFinal(value.getBytes());
		String encryptedValue = "";
		for (int i = 0; i < encrypted.length; i ++) {
			encryptedValue += encrypted[i] + ",";
		}
		// PKCS5 padding yields at least one 16-byte block, so there is always a trailing comma to
		// drop.
		encryptedValue = encryptedValue.substring(0, encryptedValue.length() - 1);

		return encryptedValue;
	}
}
