/*
 * Holds static string helpers: in-place trimming and sorting of arrays and lists, display of
 * control characters, character counting, emptiness checks, temp-file naming from URLs, URL
 * extraction, an integer check and a display-length count. The three comparators are created once
 * in static fields and reused by every sort call. The comparators keep no state between calls.
 */
package com.sina.sinakandian.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 字符串处理工具类
 */
public class TextUtils {
	private static final String TAG = "TextUtils";
	/**
	 * The comparators are shared singletons; each sort method passes one of them to Arrays.sort or
	 * Collections.sort.
	 */
	private static StringComparatorIgnoreCase stringComparatorIgnoreCase = new StringComparatorIgnoreCase();
	private static StringComparator stringComparator = new StringComparator();
	private static StringComparatorWithIcon stringCompartorWithIcon = new StringComparatorWithIcon();

	/**
	 * Trims the array in place and returns the same array; a null element throws a
	 * NullPointerException.
	 */
	public static String[] trim(String[] strings) {
		final int length = strings.length;
		for (int i = 0; i < length; i++) {
			strings[i] = strings[i].trim();
		}
		return strings;
	}

	/**
	 * The array and list sort methods reorder their argument in place and return that same object.
	 */
	public static String[] sortIgnoreCase(String[] strings) {
		Arrays.sort(strings, stringComparatorIgnoreCase);
		return strings;
	}

	public static List<String> sortIgnoreCase(List<String> stringlist) {
		Collections.sort(stringlist, stringComparatorIgnoreCase);
		return stringlist;
	}

	public static String[] sort(String[] strings) {
		Arrays.sort(strings, stringComparator);
		return strings;
	}

	public static List<String> sort(List<String> stringlist) {
		Collections.sort(stringlist, stringComparator);
		return stringlist;
	}
	
	public static List<String> sortWithIcon(List<String> stringlist) {
		Collections.sort(stringlist, stringCompartorWithIcon);
		return stringlist;
	}

	private static class StringComparatorIgnoreCase implements Comparator<String>, Serializable {

        private static final long serialVersionUID = -7885288744567606076L;

        public int compare(String object1, String object2) {
			return object1.compareToIgnoreCase(object2);
		}
	}

	private static class StringComparator implements Comparator<String>, Serializable {

        private static final long serialVersionUID = 4900701236481733031L;

        public int compare(String object1, String object2) {
			return object1.compareTo(object2);
		}
	}
	
	private static class StringComparatorWithIcon implements Comparator<String>, Serializable {

        private static final long serialVersionUID = -1918063627386159399L;

        // Compares the parts starting at the position of the first "-" in lhs
        public int compare(String lhs, String rhs) {
            // The index found in lhs is also applied to rhs, which is never searched for its own
            // dash. For example, "a-b" and "c-d" give position 1 and compare "-b" with "-d". If
            // lhs has no dash, position is -1 and substring throws; it also throws if rhs is
            // shorter than position.
            int position = lhs.indexOf("-");
            String shortlhs = lhs.substring(position);
            String shortrhs = rhs.substring(position);
            return shortlhs.compareTo(shortrhs);
        }
	}

	public static String showControlCharacters(String input) {
		char[] chs = input.toCharArray();

		StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0, length = chs.length; i < length; i++) {
			if (chs[i] == 127 || (chs[i] >= 0 && chs[i] <= 32)) {
				sb.append("[\\u").append((int) (chs[i])).append("]");
			} else {
				sb.append("[").append((chs[i])).append("]");
			}
		}

		return sb.toString();
	}

	/**
	 * A null or empty input returns 0.
	 */
	public static int showCharNum(String input, char find) {
		int num = 0;
		if(!isEmpty(input)){
			char[] chs = input.toCharArray();
			for (int i = 0, l = chs.length; i < l; i++) {
				if (find == chs[i]) {
					num++;
				}
			}	
		}
		return num;
	}

	/**
	 * Returns true if the string is null or 0-length.
	 * @param str the string to be examined
	 * @return true if str is null or zero length
	 */
	public static boolean isEmpty(CharSequence str) {
		if (str == null || str.toString().length() == 0)
			return true;
		else
			return false;
	}
	
	public static boolean isEmptyOrBlank(CharSequence str){
		// trim removes every character up to and including the space, so a string made only of
		// spaces or control characters counts as blank.
		if(isEmpty(str) || str.toString().trim().length()==0){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 获取临时文件名
	 * @param url
	 * @return
	 */
	public static String getTempFileName(String url){
		String tempFileName = null;
		if(url!=null && !"".equals(url.trim())){
			tempFileName = url.replace("_2.jpg", "_1.jpg").replace('/', '_').replace(':', '_');
		}
		return tempFileName;
	}
	
	/**
	 * Collects every http/https URL found in the string, each followed by "\r\n".
	 */
	public static StringBuffer getHttpUrlFromString(String str){
		String urlRegex = "((http://|https://){1}[\\w\\.\\-/:]+)";
		Pattern pattern = Pattern.compile(urlRegex);
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			sb.append(matcher.group());
			sb.append("\r\n");
		}
		return sb;
	}
	
	public static boolean isInteger(String str){
		boolean bool = false;
		try {
			// parseInt accepts an optional sign. It throws NumberFormatException for null, blank
			// or non-digit text and for values outside the int range, such as "2147483648", so
			// each of these returns false.
			Integer.parseInt(str);
			bool = true;
		} catch (NumberFormatException e) {
			bool = false;
		}
		return bool;
	}
	
	 /**
	  * A character whose default-charset encoding is 3 bytes counts as 1, and any other character
	  * counts as 0.5. Under UTF-8 this counts CJK characters as 1 and ASCII as 0.5, so "ab中" gives
	  * 2 and "abc" gives 1.5, floored to 1.
	  */
	 public static int getTextLength(String str) {
		  float count = 0;
		  for (int i = 0; i < str.length(); i++) {
		   String tempStr = String.valueOf(str.charAt(i));
		   if (tempStr.getBytes().length == 3)
			    count += 1;
		   else
			    count += 0.5;
		  }
		  return (int)Math.floor(count);
	}
	 
	  /**
	   * This uses the same weighting without flooring, so "abc" returns 1.5. Steps of 0.5 are
	   * exact in float, so no rounding error builds up.
	   */
	  public static float getExactTextLength(String str) {
		  float count = 0;
		  for (int i = 0; i < str.length(); i++) {
			   String tempStr = String.valueOf(str.charAt(i));
			   if (tempStr.getBytes().length == 3)
				    count += 1;
			   else
				    count += 0.5;
		  }
		  return count;
	}
}
