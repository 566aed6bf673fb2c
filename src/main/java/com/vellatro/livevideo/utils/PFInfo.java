/*
 * Holds one program entry whose start and end are millisecond times. It formats the entry as an
 * hour:minute range followed by the title, and sorts entries by start time.
 */
package com.vellatro.livevideo.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.io.Serializable;

@SuppressLint("DefaultLocale")
public class PFInfo implements Serializable, Comparable<PFInfo> {
	private static final long serialVersionUID = 1L;
	public String program;
	public long start;
	public long end;

	public Time getStartTime() {
		final Time ft = new Time();
		ft.set(start);
		return ft;
	}

	public Time getEndTime() {
		final Time ft = new Time();
		ft.set(end);
		return ft;
	}

	@Override
	public String toString() {
		Time startTime = getStartTime();
		Time endTime = getEndTime();
		// Example: an entry from 20:05 to 21:30 titled News gives "20:05 - 21:30 News", with hours
		// and minutes taken from Time in its default zone.
		return String.format("%02d:%02d - %02d:%02d %s",
				startTime.hour, startTime.minute,
				endTime.hour, endTime.minute,
				program);
	}

	@Override
	public int compareTo(PFInfo another) {
		// Compares the two longs directly instead of subtracting them. Entries with equal starts
		// compare as 0, whatever their end or program.
		return start < another.start ? -1 : (start == another.start ? 0 : 1);
	}
}
