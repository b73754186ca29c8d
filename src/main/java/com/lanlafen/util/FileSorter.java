/*
 * Reorders a list of file names in place by the time DensityUtil.getFileTime reports for each one,
 * using App.instance as the context.
 */
package com.lanlafen.util;

import com.lanlafen.global.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSorter {

	// Sorts the given file names by file time, newest first.
	public static void sortByFileTime(List<String> list) {  
        List<SortKey> sortKeys = new ArrayList<SortKey>();  
        for (int i=0;i<list.size();i++) {  
        	sortKeys.add(new SortKey(list.get(i)));
        }
        // Each comparison reads both times again. Collections.sort is stable, so names with equal
        // times keep their input order.
        Collections.sort(sortKeys);
        list.clear();
        for (int i=0;i<sortKeys.size();i++) {        	
        	list.add(sortKeys.get(i).text);
        }        
    }

	public static class SortKey implements Comparable {  
        public String text;
        
        public SortKey(String s) {  
            text = s;
        }  
  
        /**
         * The larger time sorts first: t1 = 200 and t2 = 100 returns -1, which puts this key ahead
         * of key2.
         */
        @Override 
        public int compareTo(Object obj) {
            SortKey key2 = (SortKey) obj;
        	long t1 = DensityUtil.getFileTime(App.instance, text);
        	long t2 = DensityUtil.getFileTime(App.instance, key2.text);
        	if (t1 < t2) 
        		return 1;
        	if (t1 > t2) 
        		return -1;	
  
            return 0;
        }
    } 
	
}
