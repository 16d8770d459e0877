// Stand-in for the UpYun form-upload API's helpers, doing their work: the policy is the Base64 of
// the JSON {"bucket","save-key","expiration"} that the form upload carries, and the signature is
// the MD5 (hex) of the given text.
package com.upyun.api.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpYunUtils {
    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        if (saveKey == null || saveKey.isEmpty() || bucket == null || bucket.isEmpty()) {
            throw new UpYunException(10, "save-key and bucket are needed");
        }
        try {
            JSONObject policy = new JSONObject();
            policy.put("bucket", bucket);
            policy.put("save-key", saveKey);
            policy.put("expiration", expiration);
            return Base64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new UpYunException(11, e.getMessage());
        }
    }

    public static String signature(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The save-key of a policy made by makePolicy. */
    static String saveKey(String policy) throws UpYunException {
        try {
            String json = new String(Base64.decode(policy, Base64.NO_WRAP), StandardCharsets.UTF_8);
            return new JSONObject(json).getString("save-key");
        } catch (IllegalArgumentException | JSONException e) {
            throw new UpYunException(12, "bad policy");
        }
    }
}
