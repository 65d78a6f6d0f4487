/*
 * Serializable holder that pairs an activity type with its time, both as strings; setActivityType
 * fills the value that getActivity returns.
 */
package in.telberia.phrclass;

import java.io.Serializable;

public class DailyActivityClass implements Serializable
{
	String activity;
	String activity_time;

	public void setActivityType(String activity)
	{
		this.activity = activity;
	}

	public void setActivityTime(String activity_time)
	{
		this.activity_time = activity_time;
	}

	public String getActivity()
	{
		return activity;
	}

	public String getActivityTime()
	{
		return activity_time;
	}
}
