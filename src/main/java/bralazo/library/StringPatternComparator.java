package bralazo.library;

/**
* compares String pattern and String object.
* Following rule is applied.
* String Object to be compared is called 'text' in this class.
* String Object that contains wild card character is called 'pattern' in this class.
* 
* 'text' characters must correspond to 'pattern' charactters.
*   each 'pattern' character is one of a regular character
* or wild card character '?' or '*'.
*   'text' character is a regular character that does not contain 
* any wild card characters.
* When 'pattern' character is regular alphabet character, 
* then the character must be equal to the corresponding 'text' character.
*   When 'pattern' character is wild card character '?', 
* it matches every character only once.
*   When 'pattern' character is wild card character '*', 
* it matches any 'text' characters unless next 'pattern' 
* character can be espected.
*   for example, "*abc" matches "xyzabc", "ababc", "abcabc". 
* But does not macth "abcd" and "abcabca".
*
 */
public class StringPatternComparator {

    /**
     * Two nulls match each other; one null matches nothing.
     */
    public static boolean compareStringPattern(String pattern, String text) {
        if(pattern == null && text == null) {
            return true;
        } else if(pattern == null || text == null) {
            return false;
        } else {
            return compareStringPattern(pattern, 0, text, 0);
        }
    }

    /**
     * index1 and index2 are the current positions in pattern and text; each call consumes at most
     * one character of either.
     */
    private static boolean compareStringPattern(
                    String pattern,
                    int index1,
                    String text,
                    int index2) {

        // if pattern character reached at end of String,
        // comparison is finished, so compare text character.
        if(pattern.length() <= index1) {
            if(text.length() <= index2)
                return true;
            else
                return false;
        }

        char ch1 = pattern.charAt(index1);
        switch(ch1) {
            case '*':
                // At the end of the text, '*' can only match nothing.
                if(text.length() <= index2) {
                    return compareStringPattern(
                                    pattern,
                                    index1 + 1,
                                    text,
                                    index2);
                } else {
                    // First try '*' matching nothing, then let it take one more text character and
                    // stay on the same '*'.
                    if(compareStringPattern(
                                    pattern,
                                    index1 + 1,
                                    text,
                                    index2) == true) {
                        // Backtracking is exponential in the worst case, e.g. several '*' against
                        // a long text that does not match.
                        return true;
                    } else if(compareStringPattern(
                                    pattern,
                                    index1,
                                    text,
                                    index2 + 1) == true) {
                        return true;
                    } else
                        return false;
                }
            // '?' needs exactly one character of text.
            case '?':
                if(text.length() <= index2)
                    return false;
                return compareStringPattern(pattern, index1 + 1, text, index2 + 1);
            default:
                if(text.length() <= index2)
                    return false;
                else {
                    char ch2 = text.charAt(index2);
                    // Case-sensitive match of one character.
                    if(ch1 == ch2) {
                        return compareStringPattern(pattern, index1 + 1, text, index2 + 1);
                    } else
                        return false;
                }
        }
    }
}
