package lorravan.com.componentlibrary.unit;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initials of Chinese text, found from each character's GB2312 code.
 */
public class GetPinyin {

    /** First GB2312 section/position code of the characters of each initial below. */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] FIRST_LETTER = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * The initial of every character: type "s" gives small letters, any other type capitals.
     * Letters and digits are kept as they are; a character without an initial (a rare character
     * or a sign) gives '0'. Example: ("张三a", "s") gives "zsa".
     */
    public String String2Alpha(String source, String type) {
        StringBuilder sb = new StringBuilder();
        if (source == null) {
            return "";
        }
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            char letter = Character.isLetterOrDigit(c) && c < 128 ? c : initial(c);
            sb.append("s".equals(type) ? Character.toLowerCase(letter) : Character.toUpperCase(letter));
        }
        return sb.toString();
    }

    private char initial(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return '0';
        }
        if (bytes.length < 2) {
            return '0';
        }
        int code = ((bytes[0] & 0xFF) - 160) * 100 + ((bytes[1] & 0xFF) - 160);
        for (int i = 0; i < FIRST_LETTER.length; i++) {
            if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                return FIRST_LETTER[i];
            }
        }
        return '0';
    }
}
