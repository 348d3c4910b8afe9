/*
 * Stand-in for the vendor's native request-signature library: signs a nonce with MD5 in Java.
 * The stand-in server does not check the signature.
 */
package com.ztapp.zynativeproj;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {
    public static String signatureMd5(String nonce) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(nonce.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
