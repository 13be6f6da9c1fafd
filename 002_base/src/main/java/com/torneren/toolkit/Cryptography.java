/*
 * Hashes a timestamp's decimal text with SHA-1 and returns the digest as 40 lowercase hex
 * characters.
 */
package com.torneren.toolkit;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Cryptography {

    private Cryptography() {
    }

    /**
     * Lowercase hex SHA-1 of the timestamp's decimal text.
     */
    @NonNull
    public static String signSha1(final long timestamp) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest(String.valueOf(timestamp).getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (final byte b : digest) {
                // The byte is formatted as unsigned, so -1 gives "ff" and 10 gives "0a"; 20 digest
                // bytes give 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (final NoSuchAlgorithmException x) {
            // SHA-1 is an algorithm every Java platform must provide, so this is only reached on a
            // broken runtime.
            throw new IllegalStateException(x);
        }
    }
}
