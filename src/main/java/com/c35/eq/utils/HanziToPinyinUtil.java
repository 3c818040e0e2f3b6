/*
 * Turns a string into toneless lowercase pinyin one char at a time, using a single shared pinyin4j
 * output format that is set up once in a static block.
 */
package com.c35.eq.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、无声调），非汉字原样保留，如"张三abc"转为"zhangsanabc"
 */
public class HanziToPinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü vowel as the letter v.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String toPinyin(String chineseName) {
		if (chineseName == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Syllables are appended with no separator, so each Hanzi adds its whole reading straight
		// onto the running result.
		for (char c : chineseName.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 格式组合固定，不会发生
			}
			// 多音字取第一个读音
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				// When the library gives no reading, as a null or empty array, the char itself is
				// kept unchanged.
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
