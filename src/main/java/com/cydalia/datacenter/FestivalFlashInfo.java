package com.cydalia.datacenter;

import com.cydalia.util.VeDate;

import java.util.Date;

/**
 * The festival splash picture and the days ("yyyy-MM-dd") it is shown, both included.
 */
public class FestivalFlashInfo extends ImageAble {

	String StartDay;
	String EndDay;

	public void setStartDay(String startDay) {
		StartDay = startDay;
	}

	public void setEndDay(String endDay) {
		EndDay = endDay;
	}

	/**
	 * 0 when today lies in the period, 1 when it is over, 2 when it has not begun (or a day
	 * can't be read).
	 */
	public int isShouldDisplay() {
		Date today = VeDate.strToDate(VeDate.getCurDay());
		Date start = VeDate.strToDate(StartDay);
		Date end = VeDate.strToDate(EndDay);
		if (today == null || start == null || end == null)
			return 2;
		if (today.after(end))
			return 1;
		if (today.before(start))
			return 2;
		return 0;
	}
}
