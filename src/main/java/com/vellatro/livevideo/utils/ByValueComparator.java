/*
 * Orders String keys by their Integer values in a TreeMap, from highest to lowest.
 */
package com.vellatro.livevideo.utils;

import java.util.Comparator;
import java.util.TreeMap;

public class ByValueComparator implements Comparator<String> {
	TreeMap<String, Integer> base_map;

	public ByValueComparator(TreeMap<String, Integer> base_map) {
		this.base_map = base_map;
	}

	@Override
	public int compare(String key1, String key2) {
		// Keys that are missing from the map compare as equal to any key.
		if (!base_map.containsKey(key1) || !base_map.containsKey(key2)) {
			return 0;
		}

		if (base_map.get(key1) < base_map.get(key2)) {
			return 1;
		} else if (base_map.get(key1).intValue() == base_map.get(key2).intValue()) {
			return 0;
		} else {
			return -1;
		}
	}
}
