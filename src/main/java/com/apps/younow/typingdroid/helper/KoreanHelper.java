/*
 * Static helpers for Hangul text: detect classifies a character by its offset from U+AC00, the
 * first precomposed Hangul syllable. JamoBulri splits each syllable into separate jamo characters
 * taken from the three lookup tables, and getRealCount counts characters the same way, one for
 * each other character and two or three for each syllable.
 */
package com.apps.younow.typingdroid.helper;

public class KoreanHelper {

	final static char[] ChoSung = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
			0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148,
			0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
	final static char[] JwungSung = { 0x314f, 0x3150, 0x3151, 0x3152, 0x3153,
			0x3154, 0x3155, 0x3156, 0x3157, 0x3158, 0x3159, 0x315a, 0x315b,
			0x315c, 0x315d, 0x315e, 0x315f, 0x3160, 0x3161, 0x3162, 0x3163 };

	final static char[] JongSung = { 0, 0x3131, 0x3132, 0x3133, 0x3134,
			0x3135, 0x3136, 0x3137, 0x3139, 0x313a, 0x313b, 0x313c, 0x313d,
			0x313e, 0x313f, 0x3140, 0x3141, 0x3142, 0x3144, 0x3145, 0x3146,
			0x3147, 0x3148, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };

	public static String JamoBulri(String str) {
		String ret = "";
		int cho, jung, jong;
		String str_cho = "", str_jung = "", str_jong = "";
		char[] charArray = str.toCharArray();
		for (char ch : charArray) {
			if (detect(ch) != 10) {
				ret = ret + ch;
			} else {
				// Standard syllable decomposition, offset = (cho*21 + jung)*28 + jong; for
				// example, offset 600 gives cho 1, jung 0 and jong 12.
				cho = (ch - 0xAC00) / 28 / 21;
				jung = (ch - 0xAC00) / 28 % 21;
				jong = (ch - 0xAC00) % 28;

				str_cho = "";
				str_jung = "";
				str_jong = "";

				if (cho < ChoSung.length) {
					str_cho = ChoSung[cho] + "";
				}
				if (jung < JwungSung.length) {
					str_jung = JwungSung[jung] + "";
				}
				// Index 0 of the final table means no final consonant, so nothing is added.
				if (jong < JongSung.length && jong != 0) {
					str_jong = JongSung[jong] + "";
				}
				ret = ret + str_cho + str_jung + str_jong;
			}
		}
		return ret;
	}

	public static int getRealCount(String str) {
		int ret = 0;
		int jong;

		char[] charArray = str.toCharArray();
		for (char ch : charArray) {
			if (detect(ch) != 10)
				ret = ret + 1;
			else {
				// Adds 2 for a syllable without a final and 3 for one with a final, the same count
				// JamoBulri outputs for a syllable whose indices fit its tables.
				jong = (ch - 0xAC00) % 28;
				// 종성 없다
				if (jong == 0)
					ret = ret + 2;
				else
					ret = ret + 3;
			}
		}
		return ret;
	}

	/**
	 * 문자 종류 디텍션
	 * 
	 * @param t
	 *            검사할 문자
	 * @return 10 = 한글 음절, 그 외에는 문자 범위별 코드, -1 = 해당 없음
	 */
	public static int detect(char t) {
		int ret = -1; // 결과값
		int s = t - 0xAC00;

		// Checks run in order and a later matching range overwrites an earlier one, so the order
		// settles overlapping ranges; 10 is returned for offsets 0 to 11172.
		if (s >= -43999 && s <= -43906)
			ret = 0;
		if (s >= -43984 && s <= -43975)
			ret = 2;
		if ((s >= -43967 && s <= -43942) ||
				(s >= -43935 && s <= -43910))
			ret = 3;
		if ((s >= -43871 && s <= -30755) ||
				(s >= 21249 && s <= 21478))

			ret = 1;
		if ((s >= -24064 && s <= -3172) ||
				(s >= 19712 && s <= 19979))
			ret = 6;
		if (s >= 0 && s <= 11172) // 한글인가?
			ret = 10;
		if (s >= -31439 && s <= -31389)
			ret = 11;
		if (s >= -31679 && s <= -31498)
			ret = 4;

		return ret;
	}

}
