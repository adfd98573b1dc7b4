package com.peldeno.neolife.utils;

import android.content.Context;

import com.peldeno.neolife.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Hashes sent to the server and weekday names.
 */
public class StringUtils {

    private static final int[] DAY_NAMES = {R.string.day_sunday, R.string.day_monday, R.string.day_tuesday,
            R.string.day_wednesday, R.string.day_thursday, R.string.day_friday, R.string.day_saturday};

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            return hash("MD5", text);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform has MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes.
     */
    public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The name of a Calendar.DAY_OF_WEEK value (Calendar.SUNDAY .. Calendar.SATURDAY).
     */
    public static String getDayString(Context context, int dayOfWeek) {
        return context.getString(DAY_NAMES[dayOfWeek - Calendar.SUNDAY]);
    }
}
