/*
 * String helpers: three case converters that walk the text one character at a time, and a regex
 * replace that falls back to the input.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Capitalises the first letter at the start or after '.', ':', '-' or '—' and lowers
     * everything else; for example "hello. WORLD" becomes "Hello. World".
     */
    public static String toSentenceCase(String str) {
        StringBuilder builder = new StringBuilder(str.length());
        boolean shouldCap = true;
        for (char c : str.toCharArray()) {
            if (c == '.' || c == ':' || c == '-' | c == '—') {
                shouldCap = true;
            } else if (shouldCap && Character.isLetter(c)) {
                c = Character.toTitleCase(c);
                shouldCap = false;
            } else {
                c = Character.toLowerCase(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Uppercases the first character after each space, even a digit, and lowers the rest: "the 1st
     * ROUND" becomes "The 1st Round".
     */
    public static String toTitleCase(String str) {
        StringBuilder builder = new StringBuilder(str.length());
        boolean capitalize = true;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                capitalize = true;
            } else if (capitalize) {
                c = Character.toTitleCase(c);
                capitalize = false;
            } else {
                c = Character.toLowerCase(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public static String toCamelCase(String str) {
        StringBuilder builder = new StringBuilder(str.length());
        boolean capitalize = false;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                // Spaces are dropped; leading ones never set capitalize because the builder is
                // still empty, so "  Big Red" becomes "bigRed".
                capitalize = builder.length() > 0;
                continue;
            } else if (capitalize) {
                c = Character.toTitleCase(c);
                capitalize = false;
            } else {
                c = Character.toLowerCase(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public static String replaceCharactersByRegex(String currentName, String regex, String replacement) {

        try {

            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(currentName);
            return matcher.replaceAll(replacement);

        } catch (Exception e) {
            return currentName;
        }
    }
}
