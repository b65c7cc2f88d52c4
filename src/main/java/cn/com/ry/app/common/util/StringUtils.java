/*
 * Static string helpers covering random letters-and-digits text, null, empty and blank checks,
 * UTF-8 Base64 encoding, an 11-digit phone number check and a letters-and-digits check. isBlank
 * combines the empty check with a private whitespace scan.
 */
package cn.com.ry.app.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Each of the length characters is drawn uniformly from the 62 letters and digits; a length of
     * 0 or less returns an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        String data = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(data.length());
            stringBuffer.append(data.charAt(number));
        }
        return stringBuffer.toString();
    }

    /**
     * <p>Checks if a String is empty ("") or null.</p>
     *
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is empty or null
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * <p>Checks if a String is whitespace, empty ("") or null.</p>
     *
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        return isEmpty(str) || isWhitespace(str);
    }

    public static String encodeBase64(String str) {
        // Base64.DEFAULT wraps long output and ends it with a newline; the input must not be null.
        byte[] bytes = Base64.encode(str.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        return new String(bytes);
    }

    public static boolean isPhone(String str) {
        // Matches exactly 11 digits whose first is 1 and second is 3, 4, 5, 7 or 8, e.g.
        // 13812345678 matches and 16012345678 does not.
        Pattern pattern = Pattern.compile("^(1[34578][0-9])\\d{8}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isAlphanumeric(String str){
        // Counts ASCII letters and digits; the string passes only if every character was counted,
        // so an empty string returns true.
        int value = 0;
        for(int i = 0 ; i < str.length() ; i++){
            if(str.charAt(i) >= '0' &&  str.charAt(i) <= '9' || str.charAt(i) >= 'a' &&  str.charAt(i) <= 'z' || str.charAt(i) >= 'A' &&  str.charAt(i) <= 'Z'){
                value++;
            }
        }
        if(value == str.length()){
            return true;
        }
        return false;
    }

    /**
     * Reached only from isBlank after the empty check, so the string has at least one character.
     */
    private static boolean isWhitespace(String str) {
        int sz = str.length();
        int middle = sz / 2;
        int end = sz - 1;

        // Compares characters from both ends towards the middle, treating any char at or below 32
        // (space and control characters) as whitespace; for "a  " the first step checks indices 0
        // and 2 and returns false at 'a'.
        for (int i = 0; i <= middle; i++) {
            if (str.charAt(i) > 32 || str.charAt(end) > 32)
                return false;
            end--;
        }
        return true;
    }
}
