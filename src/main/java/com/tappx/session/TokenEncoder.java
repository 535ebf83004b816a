/*
 * Builds an encoded token from a string plus the current time in seconds. buildToken appends ":"
 * and the epoch seconds, then runs two rounds of encodeRepeatedly. Each round Base64-encodes the
 * previous output and prefixes three random alphanumeric characters.
 */
package com.tappx.session;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class TokenEncoder {

    private String encodeRepeatedly(String str, int n) {
        String tempString = "";

        // Empty input stays empty through every remaining round, since no prefix is added to an
        // empty encoding.
        if (!("".equals(str))) {
            tempString = base64Encode(str);

            if (!("".equals(tempString))) {
                // For example, "ab:5" encodes to "YWI6NQ==" plus a trailing newline, then gains a
                // prefix such as "k3Z" before the next round encodes that whole string.
                tempString = randomAlphanumeric(3) + tempString;
            }
        }

        // Recursion depth equals n, and any n of 1 or less runs a single round.
        if (n > 1) {
            return encodeRepeatedly(tempString, n - 1);
        }

        return tempString;
    }

    public String buildToken(String str) {
        return encodeRepeatedly(str + ":" + (System.currentTimeMillis() / 1000), 2);
    }

    public static String base64Encode(String originalString) {
        String returnString = "";
        try {
            // Base64.DEFAULT inserts line breaks and ends the output with a newline, and those
            // characters become part of the next round's input.
            returnString = Base64.encodeToString(originalString.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return returnString;
    }

    public static String randomAlphanumeric(int count) {
        String possibleChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

        StringBuilder builder = new StringBuilder();
        int left = 0;
        while (left < count) {
            // Math.random() is below 1, so the index stays within the 62 characters.
            builder.append(possibleChars.charAt((int) (Math.random() * possibleChars.length())));
            ++left;
        }
        return builder.toString();
    }
}
