/*
 * Static text helper; its private constructor prevents instances.
 */
package com.galmevio.shifu.view.utils;

public final class TextHelper {

    private TextHelper() {
    }

    /**
     * Keeps the digits only, e.g. "+38 (050) 123-45-67" gives "380501234567". Null gives "".
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) return "";
        // The capacity is the input length, the most digits the result can hold.
        StringBuilder digits = new StringBuilder(phone.length());
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            // Only ASCII 0–9 pass; digits from other scripts are dropped along with everything
            // else.
            if (c >= '0' && c <= '9') digits.append(c);
        }
        return digits.toString();
    }
}
