/*
 * Decrypts hex-encoded DES/CBC/PKCS5 ciphertext with a built-in key, whose bytes also serve as the
 * IV.
 */
package com.zalterix.managesystem2.client.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCrypto {

    private static String  key="CHANGEME";

    public static String decrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                // Hex is read two characters per byte, e.g. "0aff" gives {10, -1}. An odd trailing
                // character is dropped, and non-hex text throws NumberFormatException.
                byte[] buf = new byte[data.length() / 2];
                for (int indx = 0; indx < buf.length; indx++)
                    buf[indx] = (byte) Integer.parseInt(data.substring(indx * 2, indx * 2 + 2), 16);
                Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
                // The key string's UTF-8 bytes must be exactly 8 long: DESKeySpec uses the first
                // 8, and the same array used as IV must match the 8-byte DES block or init throws.
                DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                // This local key shadows the field, which is why the IV line names DesCrypto.key
                // explicitly.
                SecretKey key = keyFactory.generateSecret(desKeySpec);
                IvParameterSpec iv = new IvParameterSpec(DesCrypto.key.getBytes("UTF-8"));
                des.init(Cipher.DECRYPT_MODE, key, iv);
                byte[] decryptdata = des.doFinal(buf);
                // The plaintext is decoded with the platform default charset.
                return new String(decryptdata);
    }

}
