/*
 * Styles and compares text for display. The regex methods put a Spannable span on each match of a
 * pattern, and getIndex returns start offsets in the list form that highRed takes. The three
 * compare methods share one test that marks each character of one string as matched or unmatched
 * against the other. compareStrLong and compareStrshort turn that marking into an HTML string with
 * font tags, while getcompareStr returns the unmatched positions instead. Every method except
 * isHasChinese is static, and none keeps state between calls.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextTools {
	
	/**
	 * target is compiled as a regular expression, so characters such as '.' or '(' keep their
	 * regex meaning, and each match gets its own yellow background span. An exception inside the
	 * try, such as an invalid pattern or a null target, is swallowed, and the text comes back with
	 * whatever spans were set before the failure.
	 */
	public static SpannableStringBuilder highlight(String text, String target) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		CharacterStyle span = null;

		try {

			Pattern p = Pattern.compile(target);
			Matcher m = p.matcher(text);
			while (m.find()) {
				span = new BackgroundColorSpan(Color.YELLOW);
				spannable.setSpan(span, m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}
		return spannable;

	}
	
	/**
	 * Matches the same way as highlight but sets bold spans. Unlike highlight, any failure inside
	 * the try makes it return null, so callers must null-check the result.
	 */
	public static SpannableStringBuilder boldTxt(String text, String target) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		CharacterStyle span = null;

		try {

			Pattern p = Pattern.compile(target);
			Matcher m = p.matcher(text);
			while (m.find()) {
				span = new StyleSpan(Typeface.BOLD);
				spannable.setSpan(span, m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			return null;
		}
		return spannable;

	}
	/**
	 * Sets a 22-dip absolute text size over [0, len), then paints one character red at each offset
	 * in indexs. len and every offset must lie within content. An out-of-range value throws inside
	 * the try, the stack trace is printed, and the spans already set stay on the returned text.
	 */
	public static SpannableStringBuilder highRed(String content,List<Integer> indexs,int len){

		SpannableStringBuilder style=new SpannableStringBuilder(content);
		try {
			AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(22, true);
			style.setSpan(absoluteSizeSpan, 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			for(int i=0;i<indexs.size();i++){
				L.i("i--"+String.valueOf(indexs.get(i)));
				style.setSpan(new ForegroundColorSpan(0xffFF0000),indexs.get(i),indexs.get(i)+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return style;
	}

	/**
	 * Collects the start offset of each non-overlapping occurrence of begin by cutting contains
	 * after each match; count is the total length consumed so far. Example: for "abcab" and "ab",
	 * the first pass consumes "ab" (count 2, offset 0) and the second consumes "cab" (count 5,
	 * offset 3), giving [0, 3]. A null argument throws inside the try and yields an empty list.
	 */
	public static List<Integer> getIndex(String contains,String begin){
		List<Integer> indexs=new ArrayList<Integer>();
		int count=0;
		try {

			while(contains.indexOf(begin)!=-1){
				String after=contains.substring(0,contains.indexOf(begin)+begin.length());
				count+=after.length();
				contains=contains.substring(contains.indexOf(begin)+begin.length());
				// Subtracting begin.length() turns the end of the consumed prefix back into the
				// match start in the original string.
				indexs.add(count-begin.length());

			}
		}catch (Exception e){

		}

		return indexs;
	}

	/**
	 * Walks the longer string (b when lengths are equal) against the other and returns it as HTML
	 * with each unmatched character wrapped in a font tag of the given colour. A character counts
	 * as matched when a two-character window containing it occurs anywhere in the other string, at
	 * any position. Example: a "abcd", b "xbcd", color "red": "xb" is absent, so 'x' is unmatched,
	 * and the rest match through "bc" and "cd", giving <font color='red;'>x</font>bcd.
	 */
	public static String compareStrLong(String a, String b,String color) {
		StringBuffer sb = new StringBuffer();
		String colorStart="<font color='"+color+";'>";
		String colorEnd="</font>";
		char[] ca = new char[a.length()];
		for (int i = 0; i < a.length(); i++) {
			ca[i] = a.charAt(i);
		}
		char[] cb = new char[b.length()];
		for (int i = 0; i < b.length(); i++) {
			cb[i] = b.charAt(i);
		}
		// mapa holds unmatched characters and mapb matched ones, both keyed by position in the
		// walked string; by the end of the walk each position has landed in one of them.
		Map<Integer, Character> mapa = new HashMap<Integer, Character>();
		Map<Integer, Character> mapb = new HashMap<Integer, Character>();
		if (a.length() > b.length()) {
			for (int i = 0; i < ca.length; i++) {
				// The last character has no following pair, so only the preceding pair decides. In
				// a string of length 1 or 2 the last character arrives with i <= 1 and is marked
				// matched without any test.
				if (i == ca.length - 1) {
					if (i > 1) {
						if (String.valueOf(cb).contains(
								String.valueOf(ca[i - 1])
										+ String.valueOf(ca[i]))) {
							mapb.put(i - 1, ca[i - 1]);
							mapb.put(i, ca[i]);
						} else {
							mapa.put(i, ca[i]);
						}
					} else {
						mapb.put(i, ca[i]);
					}
					continue;
				} else if (String.valueOf(cb).contains(
						String.valueOf(ca[i]) + String.valueOf(ca[i + 1]))) {
					// From the third character on, a found following pair records the character
					// here only if its preceding pair is found too. Otherwise the next position
					// records it, because that pair is then its preceding pair.
					if (i > 1) {
						if (String.valueOf(cb).contains(
								String.valueOf(ca[i - 1])
										+ String.valueOf(ca[i]))) {

							mapb.put(i - 1, ca[i - 1]);
							mapb.put(i, ca[i]);

						}
					} else {
						mapb.put(i, ca[i]);
					}
				} else if (i > 0) {
					// The following pair is absent, so this character can match only through the
					// pair it forms with its predecessor; at i 0 there is no predecessor, and it
					// goes to mapa below.
					if (String.valueOf(cb).contains(
							String.valueOf(ca[i - 1]) + String.valueOf(ca[i]))) {

						mapb.put(i - 1, ca[i - 1]);
						mapb.put(i, ca[i]);

					} else {
						mapa.put(i, ca[i]);
					}
				} else {
					mapa.put(i, ca[i]);
				}
			}
		} else {
			// Equal lengths take this branch, so b is walked against a.
			for (int i = 0; i < cb.length; i++) {
				if (i == cb.length - 1) {
					if (i > 1) {
						if (String.valueOf(ca).contains(
								String.valueOf(cb[i - 1])
										+ String.valueOf(cb[i]))) {
							mapb.put(i - 1, cb[i - 1]);
							mapb.put(i, cb[i]);
						} else {
							mapa.put(i, cb[i]);
						}
					} else {
						mapb.put(i, cb[i]);
					}
					continue;
				} else if (String.valueOf(ca).contains(
						String.valueOf(cb[i]) + String.valueOf(cb[i + 1]))) {
					if (i > 1) {
						if (String.valueOf(ca).contains(
								String.valueOf(cb[i - 1])
										+ String.valueOf(cb[i]))) {

							mapb.put(i - 1, cb[i - 1]);
							mapb.put(i, cb[i]);

						}
					} else {
						mapb.put(i, cb[i]);
					}
				} else if (i > 0) {
					if (String.valueOf(ca).contains(
							String.valueOf(cb[i - 1]) + String.valueOf(cb[i]))) {

						mapb.put(i - 1, cb[i - 1]);
						mapb.put(i, cb[i]);

					} else {
						mapa.put(i, cb[i]);
					}
				} else {
					mapa.put(i, cb[i]);
				}
			}
		}

		// Rebuilds the walked string in order: unmatched characters get the colour tag, and
		// matched ones are appended unchanged.
		if (a.length() > b.length()) {
			for (int i = 0; i < ca.length; i++) {
				if (mapa.get(i) != null) {
					sb.append(colorStart);
					sb.append(mapa.get(i));
					sb.append(colorEnd);
				} else if (mapb.get(i) != null) {
					sb.append(mapb.get(i));
				}

			}
		} else if (a.length() <= b.length()) {
			for (int i = 0; i < cb.length; i++) {
				if (mapa.get(i) != null) {
					sb.append(colorStart);
					sb.append(mapa.get(i));
					sb.append(colorEnd);
				} else if (mapb.get(i) != null) {
					sb.append(mapb.get(i));
				}

			}
		}
		return sb.toString();
	}


	/**
	 * Runs the same pair test as compareStrLong but walks the shorter string (a when lengths are
	 * equal) against the longer one. Example: a "abcd", b "xyycd": "ab" and "bc" are absent from
	 * b, so 'a' and 'b' are coloured. 'c' and 'd' match through "cd", so the result is two
	 * font-tagged characters followed by cd.
	 */
	public static String compareStrshort(String a, String b,String color) {
		StringBuffer sb = new StringBuffer();
		String colorStart="<font color='"+color+";'>";
		String colorEnd="</font>";
		char[] ca = new char[a.length()];
		for (int i = 0; i < a.length(); i++) {
			ca[i] = a.charAt(i);
		}
		char[] cb = new char[b.length()];
		for (int i = 0; i < b.length(); i++) {
			cb[i] = b.charAt(i);
		}
		Map<Integer, Character> mapa = new HashMap<Integer, Character>();
		Map<Integer, Character> mapb = new HashMap<Integer, Character>();
		if (a.length() > b.length()) { // abcd,xbcd
			for (int i = 0; i < cb.length; i++) {
				if (i == cb.length - 1) {
					if (i > 1) {
						if (String.valueOf(ca).contains(
								String.valueOf(cb[i - 1])
										+ String.valueOf(cb[i]))) {
							mapb.put(i - 1, cb[i - 1]);
							mapb.put(i, cb[i]);
						} else {
							mapa.put(i, cb[i]);
						}
					} else {
						mapb.put(i, cb[i]);
					}
					continue;
				} else if (String.valueOf(ca).contains(
						String.valueOf(cb[i]) + String.valueOf(cb[i + 1]))) {
					if (i > 1) {
						if (String.valueOf(ca).contains(
								String.valueOf(cb[i - 1])
										+ String.valueOf(cb[i]))) {

							mapb.put(i - 1, cb[i - 1]);
							mapb.put(i, cb[i]);

						}
					} else {
						mapb.put(i, cb[i]);
					}
				} else if (i > 0) {
					if (String.valueOf(ca).contains(
							String.valueOf(cb[i - 1]) + String.valueOf(cb[i]))) {

						mapb.put(i - 1, cb[i - 1]);
						mapb.put(i, cb[i]);

					} else {
						mapa.put(i, cb[i]);
					}
				} else {
					mapa.put(i, cb[i]);
				}
			}
		} else { // abcd,xyycd
			for (int i = 0; i < ca.length; i++) {
				if (i == ca.length - 1) {
					if (i > 1) {
						if (String.valueOf(cb).contains(
								String.valueOf(ca[i - 1])
										+ String.valueOf(ca[i]))) {
							mapb.put(i - 1, ca[i - 1]);
							mapb.put(i, ca[i]);
						} else {
							mapa.put(i, ca[i]);
						}
					} else {
						mapb.put(i, ca[i]);
					}
					continue;
				} else if (String.valueOf(cb).contains(
						String.valueOf(ca[i]) + String.valueOf(ca[i + 1]))) {
					if (i > 1) {
						if (String.valueOf(cb).contains(
								String.valueOf(ca[i - 1])
										+ String.valueOf(ca[i]))) {

							mapb.put(i - 1, ca[i - 1]);
							mapb.put(i, ca[i]);

						}
					} else {
						mapb.put(i, ca[i]);
					}
				} else if (i > 0) {
					if (String.valueOf(cb).contains(
							String.valueOf(ca[i - 1]) + String.valueOf(ca[i]))) {

						mapb.put(i - 1, ca[i - 1]);
						mapb.put(i, ca[i]);

					} else {
						mapa.put(i, ca[i]);
					}
				} else {
					mapa.put(i, ca[i]);
				}
			}
		}

		// The loop runs to the longer length, but the maps are keyed by positions in the shorter
		// string, so indexes past its end find no entry and add nothing.
		if (a.length() > b.length()) {
			for (int i = 0; i < ca.length; i++) {
				if (mapa.get(i) != null) {
					sb.append(colorStart);
					sb.append(mapa.get(i));
					sb.append(colorEnd);
				} else if (mapb.get(i) != null) {
					sb.append(mapb.get(i));
				}

			}
		} else if (a.length() <= b.length()) {
			for (int i = 0; i < cb.length; i++) {
				if (mapa.get(i) != null) {
					sb.append(colorStart);
					sb.append(mapa.get(i));
					sb.append(colorEnd);
				} else if (mapb.get(i) != null) {
					sb.append(mapb.get(i));
				}

			}
		}
		return sb.toString();
	}
	
	/**
	 * Walks a against b with the same pair test and no length switch. It returns the positions in
	 * a of unmatched characters that pass isChinese, leaving out unmatched letters, digits and
	 * punctuation. Example: a "春风", b "秋风": "春风" is absent from b, so position 0 is unmatched, and
	 * position 1, the last of a two-character string, is matched untested, giving [0].
	 */
	public static List<Integer> getcompareStr(String a, String b){
		StringBuffer sb = new StringBuffer();
		char[] ca = new char[a.length()];
		for (int i = 0; i < a.length(); i++) {
			ca[i] = a.charAt(i);
		}
		char[] cb = new char[b.length()];
		for (int i = 0; i < b.length(); i++) {
			cb[i] = b.charAt(i);
		}
		Map<Integer, Character> mapa = new HashMap<Integer, Character>();
		Map<Integer, Character> mapb = new HashMap<Integer, Character>();

		for (int i = 0; i < ca.length; i++) {
			if (i == ca.length - 1) {
				if (i > 1) {
					if (String.valueOf(cb).contains(String.valueOf(ca[i - 1])+ String.valueOf(ca[i]))) {
						mapb.put(i - 1, ca[i - 1]);
						mapb.put(i, ca[i]);
					} else {
						mapa.put(i, ca[i]);
					}
				} else {
					mapb.put(i, ca[i]);
				}
				continue;
			} else if (String.valueOf(cb).contains(
					String.valueOf(ca[i]) + String.valueOf(ca[i + 1]))) {
				if (i > 1) {
					if (String.valueOf(cb).contains(
							String.valueOf(ca[i - 1])
									+ String.valueOf(ca[i]))) {

						mapb.put(i - 1, ca[i - 1]);
						mapb.put(i, ca[i]);

					}
				} else {
					mapb.put(i, ca[i]);
				}
			} else if (i > 0) {
				if (String.valueOf(cb).contains(
						String.valueOf(ca[i - 1]) + String.valueOf(ca[i]))) {

					mapb.put(i - 1, ca[i - 1]);
					mapb.put(i, ca[i]);

				} else {
					mapa.put(i, ca[i]);
				}
			} else {
				mapa.put(i, ca[i]);
			}
		}
		List<Integer> index=new ArrayList<Integer>();
		// Only mapa entries can add an index; matched positions contribute nothing.
		for (int i = 0; i < ca.length; i++) {
			if (mapa.get(i) != null) {
				if(isChinese(mapa.get(i))){
					index.add(i);
				}
			} else {
				mapb.get(i);
			}

		}
		return index;
	}

	/**
	 * Returns true as soon as one character passes isChinese; null or empty input gives false. As
	 * an instance method it needs a TextTools object, unlike the rest.
	 */
	private boolean isHasChinese(String str){
		if (str == null){return false;}
		char [] ch=str.toCharArray();
		for(char c:ch){
			if(isChinese(c)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts only non-empty strings made entirely of ASCII letters and digits: "abc12" is true,
	 * while "ab c" or full-width digits are false. Null and "" return false before the regex runs.
	 */
	public static boolean isLetterNumber(String str) {
		if(TextUtils.isEmpty(str))
			return false;
		String regex = "^[A-Z0-9a-z]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Deletes every character in the bracket class, ASCII and full-width symbols alike, and keeps
	 * the other characters in their order. A null str throws from the matcher.
	 */
	public static String replaceSpecial(String str){
		String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】《》·‘；：”“’。，、？『「」』|-]"; // 表示要过滤掉的字符
		Pattern   p   =   Pattern.compile(regEx);
		Matcher   m   =   p.matcher(str);
	    return  m.replaceAll("");
	}

    /**
     * Inclusive range test from 0x4E00 to 0x9FA5 on one UTF-16 unit. Full-width punctuation such
     * as '，' (0xFF0C) lies outside it, and surrogate halves of supplementary characters never
     * match.
     */
    private static boolean isChinese(char c){
     return (c >= 0x4E00&&c <= 0x9FA5);
 }
}
