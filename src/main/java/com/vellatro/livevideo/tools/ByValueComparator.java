/*
 * Orders keys by their values in base_map from largest to smallest.
 */
package com.vellatro.livevideo.tools;

import java.util.Comparator;
import java.util.TreeMap;

public class ByValueComparator implements Comparator<String> {

	TreeMap<String, Integer> base_map;

	public ByValueComparator(TreeMap<String, Integer> base_map) {
		this.base_map = base_map;
	}

	public int compare(String arg0, String arg1) {
		if (!base_map.containsKey(arg0) || !base_map.containsKey(arg1)) {
            return 0;
        }
     
        // For example, with {a:3, b:5} compare(a, b) returns 1, so b sorts first. A key absent
        // from base_map compares equal to everything.
        if (base_map.get(arg0) < base_map.get(arg1)) {
            return 1;
        } else if (base_map.get(arg0).equals(base_map.get(arg1))) {
            return 0;
        } else {
            return -1;
        }
    }
}
