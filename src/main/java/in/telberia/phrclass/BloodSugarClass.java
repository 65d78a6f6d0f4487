/*
 * Serializable holder for one blood sugar reading: the value, its unit, when it was checked and
 * with what, all as strings, plus a separate numeric mmol value.
 */
package in.telberia.phrclass;

import java.io.Serializable;

public class BloodSugarClass implements Serializable
{
	private String sugar,sugar_unit, sugar_check_at , sugar_check_with;
	/**
	 * Nothing here derives this from sugar or sugar_unit. It stays 0.0 until setSugarInMmol is
	 * called, so callers must fill it themselves.
	 */
	private double sugar_in_mmol;

	public void setSugar(String sugar)
	{
		this.sugar = sugar;
	}

	public void setSugarUnit(String sugar_unit)
	{
		this.sugar_unit = sugar_unit;
	}

	public void setSugarCheckAt(String sugar_check_at)
	{
		this.sugar_check_at = sugar_check_at;
	}

	public void setSugarCheckWith(String sugar_check_with)
	{
		this.sugar_check_with = sugar_check_with;
	}

	public String getSugar()
	{
		return sugar;
	}

	public String getSugarUnit()
	{
		return sugar_unit;
	}

	public String getSugarCheckAt()
	{
		return sugar_check_at;
	}

	public String getSugarCheckWith()
	{
		return sugar_check_with;
	}
	public void setSugarInMmol(double sugar_in_mmol)
	{
		this.sugar_in_mmol = sugar_in_mmol;
	}
	public double getSugarInMmol()
	{
		return sugar_in_mmol;
	}
}
