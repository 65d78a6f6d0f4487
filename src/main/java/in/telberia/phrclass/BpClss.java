/*
 * Serializable holder for one blood pressure reading, with systolic and diastolic values as
 * strings and two int track values.
 */
package in.telberia.phrclass;

import java.io.Serializable;

public class BpClss implements Serializable
{
	private String sbp,dbp;
	/**
	 * Both default to 0 until their setters are called.
	 */
	private int trackSbp,trackDbp;
	public void setSbp(String sbp)
	{
		this.sbp = sbp;
	}
	public void setDbp(String dbp)
	{
		this.dbp = dbp;
	}
	public String getSbp()
	{
		return sbp;
	}
	public String getDbp()
	{
		return dbp;
	}
	public void setTrackSbp(int trackSbp)
	{
		this.trackSbp = trackSbp;
	}
	public void setTrackDbp(int trackDbp)
	{
		this.trackDbp = trackDbp;
	}
	public int getTrackSbp()
	{
		return trackSbp;
	}
	public int getTrackDbp()
	{
		return trackDbp;
	}
}
