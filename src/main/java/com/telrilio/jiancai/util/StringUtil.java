/*
 * Returns the next index as text: "41" gives "42", and any value PatternUtil.isNumber rejects
 * gives "0".
 */
package com.telrilio.jiancai.util;

public class StringUtil {
	public static String getNextIndex(String index){
		String result;
		if(PatternUtil.isNumber(index)){
			int indexInt = Integer.parseInt(index);
			indexInt++;
			result = Integer.toString(indexInt);
		}else{
			result =  "0";
		}
		return result;
	}
}
