/*
 * Hashes text, encoded as UTF-8, with MD5 and formats the digest as fixed-width hex.
 */
package com.pellalix.utility;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helper {

    /**
     * The MD5 of the text as 32 lower-case hex characters.
     */
    public static String getNewMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the digest as positive, and %032x pads leading zeros,
            // so a digest starting with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
