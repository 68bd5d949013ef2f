/*
 * Holds a weekly window as a start and an end weekday, each with an int time. The class only
 * writes these values through setters.
 */
package session2;

public class SessionScheduleSpec {

	private Weekday startDay;
	private int startTime;

	private Weekday endDay;
	private int endTime;

	public void setEndDay(Weekday endDay) {
		this.endDay = endDay;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setStartDay(Weekday startDay) {
		this.startDay = startDay;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

}
