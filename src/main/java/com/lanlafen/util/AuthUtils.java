/*
 * Keeps a shared static table from names to ints. get returns 1 whenever ver is 4 or 6 or the name
 * has no entry, and otherwise the stored value.
 */
package com.lanlafen.util;

import java.util.HashMap;
import java.util.Map;

public class AuthUtils {

	public static Map<String,Integer> values = new HashMap<String,Integer>(); 
	
	public static int get(String name, int ver) {
		if (ver == 4 || ver == 6)
			return 1;
		if (values.get(name) != null)
			return values.get(name); 
		return 1;  
	}
	
	public static void clear() {
		values.clear();
	}
	
	public static void put(String name, int value) {
		values.put(name, value); 
	}
	
}
