/*
 * Converts Chinese text to pinyin for searching people by pinyin, through one shared instance
 * created on first use.
 */
package lorravan.com.componentlibrary.client.widget;

import com.pinyin4android.PinyinUtil;

/**
 * 汉字转拼音，用于按拼音搜索人员
 */
public class CharacterParser {
    private static CharacterParser characterParser;

    public static CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /**
     * 整句的小写全拼，字之间不分隔，如 "张三" 得 "zhangsan"；没有拼音的字符原样保留
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            // Each character is converted separately through PinyinUtil with a null first
            // argument; an empty string gives an empty result and a null one throws.
            buffer.append(PinyinUtil.toPinyin(null, chs.charAt(i)));
        }
        return buffer.toString();
    }
}
