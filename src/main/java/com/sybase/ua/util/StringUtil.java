package com.sybase.ua.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

///////////////////////////////////////////////////////////////////////
// StringUtil
//
// Common routines supporting string processing
//
//////////////////////////////////////////////////////////////////////
public class StringUtil {
    //////////////////////////////////////////////////////////////////////
    // array2list()
    //////////////////////////////////////////////////////////////////////
    public static List<String> array2list(String[] a) { return Arrays.asList(Arrays.copyOf(a, a.length)); }

	//////////////////////////////////////////////////////////////////////
	// arrayContains()
	//
	// Return index -- or -1 -- for search element
	//////////////////////////////////////////////////////////////////////
	public static int arrayContains(String[] a,
                                    String srch) {
        // Returns the first matching index, since the loop stops at the first hit. Every element
        // must be non-null, as equals is called on it; a null srch simply never matches.
        int idx = -1;

        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(srch)) {
                idx = i;
                break;
            }
        }

		return(idx);
	}

    //////////////////////////////////////////////////////////////////////
    // copyAndSort()
    //
    // Generics sorted array copy
    //////////////////////////////////////////////////////////////////////
    public static <T extends Comparable<T>> T[] copyAndSort(T[] a) {
        // Sorting a copy leaves the caller's array in its original order.
        T[] copy = Arrays.copyOf(a, a.length);
        Arrays.sort(copy);
        return(copy);
    }

    //////////////////////////////////////////////////////////////////////
    // arrayContainsIgnoreCase()
    //
    // Return index -- or -1 -- for search element. Ignore case in compare.
    //////////////////////////////////////////////////////////////////////
    public static int arrayContainsIgnoreCase(String[] a, String srch) {
        int idx = -1;

        for (int i = 0; i < a.length; i++) {
            // Case-insensitive twin of arrayContains: the first match wins, and elements must be
            // non-null.
            if (a[i].equalsIgnoreCase(srch)) {
                idx = i;
                break;
            }
        }

        return(idx);
    }

    //////////////////////////////////////////////////////////////////////
    // arrayShift()
    //
    // Shift array contents left by 1 location, returning a new array
    // one element shorter.  Returns null for a null or empty array.
    //////////////////////////////////////////////////////////////////////
    public static String[] arrayShift(String[] array) {
        String[] shiftedArray = null;

        if ((array == null) || (array.length == 0)) {
            shiftedArray = null;
        } else {
            // A one-element array yields an empty array, not null; only null or empty input gives
            // null.
            shiftedArray = new String[array.length - 1];

            for (int i = 0; i < shiftedArray.length; i++) {
                shiftedArray[i] = array[i + 1];
            }
        }

        return(shiftedArray);
    }

    //////////////////////////////////////////////////////////////////////
    // fixSize()
    //
    // Creates a new string EXACTLY equal to desired in length. If desired is less
    // than the original the line is truncated to length - displayMore and then
    // displayMore is appended to the newly created string.  Otherwise, the
    // string is padded up to the desired length.
    //////////////////////////////////////////////////////////////////////
    public static String fixSize(String inputString, int length) {
        return(fixSize(inputString, length, "...", " "));
    }

    public static String fixSize(String inputString, int length, String displayMore) {
        return(fixSize(inputString, length, displayMore, " "));
    }

    public static String fixSize(String inputString, int length, String displayMore, String padding) {
        String result = null;
        // inputString must be non-null. A string already of the exact length is returned as the
        // same instance.
        int origLength = inputString.length();

        if (origLength == length) {
            result = inputString;
        } else if (origLength > length) {
            result = truncate(inputString, length, displayMore);
        } else {
            result = pad(inputString, length, padding);
        }

        return(result);
    }

    public static String fixSize(String[] stringArray, int[] lengthArray) {
        return(fixSize(stringArray, lengthArray, "...", " "));
    }

    public static String fixSize(String[] stringArray, int[] lengthArray, String displayMore) {
        return(fixSize(stringArray, lengthArray, displayMore, " "));
    }

    public static String fixSize(String[] stringArray, int[] lengthArray, String displayMore, String padding) {
        StringBuffer sb = new StringBuffer();

        // Each string is fitted to the width at the same index and the results are joined with no
        // separator, so lengthArray needs at least as many entries as stringArray. Example: {"ab",
        // "cdefg"} with {4, 4} gives "ab  c...".
        for (int i = 0; i < stringArray.length; i++) {
            sb.append(fixSize(stringArray[i], lengthArray[i], displayMore, padding));
        }

        return(sb.toString());
    }

    //////////////////////////////////////////////////////////////////////
    // isInteger()
    //////////////////////////////////////////////////////////////////////
    public static boolean isInteger(String s) {
        boolean isInteger = false;

        // Null or blank input is false without parsing; otherwise surrounding whitespace is
        // ignored.
        if ((s != null) && (!s.trim().equals(""))) {
            try {
                // Values outside the int range also fail here, so "2147483648" is not an integer.
                new Integer(s.trim());
                isInteger = true;
            } catch (Exception e) {
                isInteger = false;
            }

            return(isInteger);
        } else {
            return(false);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // join()
    //
    // Perl-like join()...
    //////////////////////////////////////////////////////////////////////
    public static String join(Iterable<String> a) { return join(a, ","); }

    public static String join(Iterable<String> a, String glue) {
        StringBuilder sb = new StringBuilder();

        Iterator<String> ai = a.iterator();
        while (ai.hasNext()) {
            sb.append(ai.next());
            // Glue goes only between elements: an empty source gives "" and a single element gives
            // itself.
            if (ai.hasNext()) sb.append(glue);
        }

        return(sb.toString());
    }

    public static String join(String[] a, String glue) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < a.length; i++) {
            sb.append(a[i]);
            if (i < (a.length - 1)) sb.append(glue);
        }

        return(sb.toString());
    }

    //////////////////////////////////////////////////////////////////////
    // split()
    //////////////////////////////////////////////////////////////////////
    public static String[] split(String s, String delim) {
        // the delimiter is plain text, and every trailing empty field is kept
        return(s.split(Pattern.quote(delim), -1));
    }

    //////////////////////////////////////////////////////////////////////
    // pad()
    // PRIVATE
    //
    // Creates left justified string the length of desired, using padding
    // (when needed).  String must, of course, be shorter than desired.
    //////////////////////////////////////////////////////////////////////
    private static String pad(String inputString, int length, String padding) {
        // The buffer starts with one copy of padding and the loop adds one copy per padding length
        // needed, so it is always at least as long as the gap before being cut to size. Padding
        // must be non-empty, as its length is the divisor. Example: "ab" to 6 with "-*" needs 4
        // characters; the buffer grows to "-*-*-*" and "ab-*-*" is returned.
        StringBuffer pad = new StringBuffer(padding);

        for (int i = 0; i < (length-inputString.length())/padding.length(); i++) {
            pad.append(padding);
        }

        return(inputString + pad.toString().substring(0, length-inputString.length()));
    }

    //////////////////////////////////////////////////////////////////////
    // truncate()
    // PRIVATE
    //
    // Truncates string contents to length - displayMore.length() and then
    // adds displayMore.
    //////////////////////////////////////////////////////////////////////
    private static String truncate(String inputString, int length, String displayMore) {
        // When the width cannot hold displayMore, the text is cut to the width with no marker.
        if (length < displayMore.length()) {
            // no room for displayMore
            return inputString.substring(0, length);
        }
        // Example: "abcdefgh" at width 5 with "..." keeps 2 characters and gives "ab...".
        String result = inputString.substring(0, length - displayMore.length()) + displayMore;

        return(result);
    }

    //////////////////////////////////////////////////////////////////////
    // chomp()
    //
    // Remove trailing CR and/or NL chars that may be the in the input
    // string.  CR/NL recognized are:  \n, \r, \r\n
    //////////////////////////////////////////////////////////////////////
    public static String chomp(String s) {
        String chomped = null;

        if ((s != null) && (!s.isEmpty())) {
            int lastIdx   = s.length() - 1;
            int lastChar = s.charAt(lastIdx);

            // A lone CR or NL is handled first so the CR check below never reads index -1.
            if ((lastIdx == 0) && ((lastChar == 13) || (lastChar == 10))) {  // Single CR/NL
                return("");
            } else if (lastChar == 10) {  // being \n
                // A CR before a final NL is removed with it, so "a\r\n" becomes "a". Only one line
                // ending goes: "a\n\n" becomes "a\n", and "a\n\r" becomes "a\n".
                if (s.charAt(lastIdx - 1) == '\r') {
                    lastIdx--;
                }
            } else if (lastChar == 13) {  // being \r, always cut
            } else {  // Not chomp-worthy; return as is.
                return(s);
            }

            chomped = s.substring(0, lastIdx);
        } else {
            chomped = s;
        }

        return(chomped);
    }

    //////////////////////////////////////////////////////////////////////
    // chompAll()
    //
    // Remove all combinations of CR/NLs, ie, continue to chomp as long
    // as such characters keep appearing.
    //////////////////////////////////////////////////////////////////////
    public static String chompAll(String s) {
        int lastIdx;

        if ((s == null) || (s.isEmpty())) return(s);

        // Scans back over any mix of CR and NL; a string made only of them becomes "".
        for (lastIdx = s.length(); lastIdx > 0; lastIdx--) {
            char lastChar = s.charAt(lastIdx - 1);

            if (!((lastChar == '\r') || (lastChar == '\n'))) break;
        }

        // When nothing trails, the same instance is returned.
        if (lastIdx == s.length()) {
            return(s);
        } else {
            return(s.substring(0, lastIdx));
        }
    }

    //////////////////////////////////////////////////////////////////////
    // toUpper()
    //////////////////////////////////////////////////////////////////////
    public static String toUpper(String orig, int firstChar) { return toUpper(orig, firstChar, firstChar); }

    public static String toUpper(String orig, int firstChar, int toChar) {
        StringBuffer sb = new StringBuffer(orig);

        // The range is inclusive at both ends and clipped to the last index, so toUpper("hello",
        // 0) gives "Hello" and a start past the end changes nothing.
        for (int i = firstChar; i <=Math.min(orig.length()-1, toChar); i++) {
            sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
        }

        return(sb.toString());
    }

    //////////////////////////////////////////////////////////////////////
    // toLower()
    //////////////////////////////////////////////////////////////////////
    public static String toLower(String orig, int firstChar) { return toLower(orig, firstChar, firstChar); }

    public static String toLower(String orig, int firstChar, int toChar) {
        StringBuffer sb = new StringBuffer(orig);

        // Same inclusive, clipped range as toUpper.
        for (int i = firstChar; i <=Math.min(orig.length()-1, toChar); i++) {
            sb.setCharAt(i, Character.toLowerCase(sb.charAt(i)));
        }

        return(sb.toString());
    }
}
