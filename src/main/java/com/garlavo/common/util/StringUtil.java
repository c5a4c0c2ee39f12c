package com.garlavo.common.util;

/**
 * The class is the util class for String
 *
 */
public class StringUtil {
  
	/**
	 * @param string
	 * @return true if the string is null, the length of the string is zero or the string only contains the white space
	 */
	@Deprecated
	public static boolean isBlankSpace(String string) {
		
		// Whitespace is judged by String.trim, which strips characters at or below U+0020.
		return (string == null || (string.trim().length() == 0)) ? true : false;
	}
	
	/**
	 * Empty varargs count as all blank; the loop stops at the first string that is not blank.
	 */
	public static boolean isAllBlankSpace(String... strings){
		if(strings.length == 0)
			return true;
		
		boolean isAllblank = true;
		for(String string : strings){
			isAllblank &= isBlankSpace(string);
			if(!isAllblank) //If one is not a blank space, stop checking all blank spaces 
				break;
		}
		return isAllblank;
	}
	
	/**
	 * True if the first string or any of the rest is blank; the rest are checked only when the
	 * first is not blank.
	 */
	public static boolean hasBlankSpace(String string, String... strings){
		boolean hasBlankSpace = true;
		
		if(!isBlankSpace(string)){
			hasBlankSpace = false;
			if(strings.length > 0){
				for(int i = 0; i < strings.length; i++){
					hasBlankSpace = isBlankSpace(strings[i]);
					if(hasBlankSpace)
						break;
				}		
			}		
			
			if(!hasBlankSpace)
				return false;
			else
				return true;
		}
		return true;
	}
	
	/**
	 * @param string
	 * @return if string is null, return "", otherwise, return string
	 */
	public static String ignoreNull(String string) {
		return string == null ? "" : string;		
	}
}
