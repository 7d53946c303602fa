/*
 * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding under a fresh random IV,
 * returning IV and ciphertext as unwrapped Base64, and reverses that given the same key and both
 * parts. The key is used as its UTF-8 bytes, which must number 16, 24 or 32, or init throws.
 */
package Common;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * @return {iv, data} (Base64)
	 */
	public static String[] myEncrypt(String key, String plain) throws Exception {
		// 16 bytes is the AES block size, the IV length CBC requires.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
		return new String[]{ Base64.encodeToString(iv, Base64.NO_WRAP), Base64.encodeToString(data, Base64.NO_WRAP) };
	}

	public static String myDecrypt(String key, String iv, String data) throws Exception {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Base64.decode(iv, Base64.NO_WRAP)).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(plain, "UTF-8");
	}
}
