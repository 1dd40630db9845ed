/*
 * Checks Encrypter.encrypt against a reference MD5 computed with MessageDigest over the text's
 * ISO-8859-1 bytes, using one Encrypter instance for every input.
 */
package cn.jalbevik.mgup.client;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

/** Passwords go out as their MD5 digest in upper-case hex. */
public class EncrypterTest {

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"));
        // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032X pads to 32
        // upper-case hex digits so leading zero bytes are kept.
        return String.format("%032X", new BigInteger(1, digest));
    }

    @Test
    public void givesTheMd5DigestOfShortAndLongTexts() throws Exception {
        Encrypter encrypter = new Encrypter();
        assertEquals(md5("123456"), encrypter.encrypt("123456"));
        assertEquals(md5(""), encrypter.encrypt(""));
        StringBuffer longText = new StringBuffer();
        // 130 characters cycling a to z run past two 64-byte MD5 blocks.
        for (int i = 0; i < 130; i++) {
            longText.append((char) ('a' + i % 26));
        }
        assertEquals(md5(longText.toString()), encrypter.encrypt(longText.toString()));
        // Repeating the first input on the same instance checks that earlier calls do not change
        // the result.
        assertEquals(md5("123456"), encrypter.encrypt("123456"));
    }
}
