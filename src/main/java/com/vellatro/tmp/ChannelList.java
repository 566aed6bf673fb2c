/*
 * Looks up a per-channel TV schedule held in two static maps, each mapping a channel ID to a map
 * from start-time keys (decimal digit strings) to programme names. Every method picks the map by
 * ID: IDs below 30 use channle and the rest use channle2. getTVTime returns the sorted start keys.
 * getTVprogram finds the slot holding a given time and returns the current and next programme.
 */
package com.vellatro.tmp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChannelList {

	static Map<Integer,Map<String,String>> channle = new HashMap<Integer,Map<String,String>>();

	static Map<Integer,Map<String,String>> channle2 = new HashMap<Integer,Map<String,String>>();



	/**
	 * Returns the number of schedule entries, and throws NullPointerException when the ID has no
	 * entry in its map.
	 */
	public static int getTVprogramSize(int ID){

		if(ID<30){

			return channle.get(ID).size();

		}

		else{

			return channle2.get(ID).size();

		}

	}

	public static String[] getTVTime(int ID){

		Set<String> key;

		if(ID<30){

			key= channle.get(ID).keySet();

		}

		else {

			key = channle2.get(ID).keySet();

		}

		String[] name = new String[key.size()];

		key.toArray(name);

		// Exchange sort by numeric value, so keys "900" and "1000" come out as 900 then 1000,
		// where string order would reverse them; every key must parse as an int.
		for (int i = 0;i < name.length;i ++) {

			for (int j = i + 1;j < name.length;j ++) {

				if (Integer.parseInt(name[i])>Integer.parseInt(name[j])) {

					String temp = name[i];

					name[i] = name[j];

					name[j] = temp;

				}

			}

		}

    return name;

	}

	/**
	 * Returns {current name, next name, slot index, slot start key} for the given time.
	 */
	public static String[] getTVprogram(int ID,long time){

		String [] program=new String[4];

		Set<String> key;

		if(ID<30){

			if(channle.get(ID)!=null){

				key= channle.get(ID).keySet();

				String[] name = new String[key.size()];

				key.toArray(name);

				for (int i = 0;i < name.length;i ++) {

					for (int j = i + 1;j < name.length;j ++) {

						if (Integer.parseInt(name[i])>Integer.parseInt(name[j])) {

							String temp = name[i];

							name[i] = name[j];

							name[j] = temp;

						}

					}

				}

				for (int i = 0;i < name.length;i ++) {

					// A time equal to a boundary matches the earlier slot: with keys 100, 200 and
					// 300, time 200 gives index 0 and start key 100.
					if (time>=Long.parseLong(name[i]) && i+1<name.length&&time<=Long.parseLong(name[i+1])) {

						program[0] = channle.get(ID).get(name[i]);

						program[1] = channle.get(ID).get(name[i+1]);

						program[2]=""+i;

						program[3]=name[i];

						return program;

					}

					else if (time>=Long.parseLong(name[i]) && i+1>=name.length) {

						// Only the last key reaches here; time 350 with the keys above yields the
						// programme at 300, the fixed next-day label, index 2 and key 300.
						program[0] = channle.get(ID).get(name[i]);

						program[1]="第二天節目";

						 program[2]=""+i;

						 program[3]=name[i];

					}

				}

			}

		}else{

			if(channle2.get(ID)!=null){

				key= channle2.get(ID).keySet();

				String[] name = new String[key.size()];

				key.toArray(name);

				for (int i = 0;i < name.length;i ++) {

					for (int j = i + 1;j < name.length;j ++) {

						if (Integer.parseInt(name[i])>Integer.parseInt(name[j])) {

							String temp = name[i];

							name[i] = name[j];

							name[j] = temp;

						}

					}

				}

				for (int i = 0;i < name.length;i ++) {

					if (time>=Long.parseLong(name[i]) && i+1<name.length&&time<=Long.parseLong(name[i+1])) {

						program[0] = channle2.get(ID).get(name[i]);

						program[1] = channle2.get(ID).get(name[i+1]);

						program[2]=""+i;

						program[3]=name[i];

						return program;

					}

					else if (time>=Long.parseLong(name[i]) && i+1>=name.length) {

						program[0] = channle2.get(ID).get(name[i]);

						program[1]="第二天節目";

						 program[2]=""+i;

						 program[3]=name[i];

					}

				}

			}

		}

		// Still empty when the ID has no schedule, the schedule is empty, or the time precedes the
		// first key; fixed placeholders then fill all four slots.
		if(program[0]==null){

			program[0] = "前一天節目";

			program[1]="无";

			 program[2]="0";

			 program[3]="00:00";

		}

			return program;

	}	

	/**
	 * Returns null for a time key that is not present exactly as given, and throws
	 * NullPointerException for an unknown ID.
	 */
	public static String getTVprogramName(int ID,String time){

		if(ID<30){

			return channle.get(ID).get(time);

		}else{

			return channle2.get(ID).get(time);

		}

	}

}
