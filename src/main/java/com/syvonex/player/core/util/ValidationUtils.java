/*
 * Null-tolerant string checks, an email pattern, and an InputFilter that refuses text containing
 * surrogate characters. Several of the checks log the value they test at debug level.
 */
package com.syvonex.player.core.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.util.regex.Pattern;

public class ValidationUtils
{
    public static final InputFilter formatCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // One surrogate anywhere rejects the whole inserted chunk, so pasting text that holds
            // a supplementary character, such as many emoji, inserts nothing.
            for (int i = start; i < end; i++) {
                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                    return "";
                }
            }
            return null; // null means keep original result
        }
    };

    public static boolean isEmpty(final CharSequence data)
    {
        return data == null || data.length() == 0;
    }

    /**
     * Behaves exactly like isNonEmptyLogged, debug log included.
     */
    public static boolean isNonEmpty(final String data)
    {
        Log.d("ValidationUtils", " data = " + data);

        return data != null && data.length() > 0;
    }

    public static boolean isNonEmptyLogged(final String data)
    {
        Log.d("ValidationUtils", " data = " + data);

        return data != null && data.length() > 0;
    }

    public static boolean matchesEmail(final String value)
    {
        return EMAIL_PATTERN.matcher(value).matches();
    }

    public static boolean hasNonBlankText(final String data)
    {
        Log.d("ValidationUtils", " data = " + data);

        return data != null && data.trim().length() > 0;
    }

    /**
     * Only the length is checked: at least eight UTF-16 units, of any characters.
     */
    public static boolean isValidPassword(String password)
    {
        return password != null && password.length() >= 8;
    }

    public static boolean isNotBlank(final String s)
    {
        return s != null && s.trim().length() >= 1;
    }

    public static boolean isNotBlankSequence(final CharSequence charSequence)
    {
        return charSequence != null && charSequence.toString().trim().length() >= 1;
    }

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

}
