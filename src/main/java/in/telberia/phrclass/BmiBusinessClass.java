package in.telberia.phrclass;

import java.io.Serializable;

/**
 * Height and weight as picked on the BMI screen, each with its 1-based unit code, all kept as
 * Strings. bmi holds the index the caller computes from them (kilograms over metres squared).
 */
public class BmiBusinessClass implements Serializable
{
	private String height, height_unit, weight, weight_unit;
	private double bmi;

	public void setHeight(String height)
	{
		this.height = height;
	}

	public void setHeight_unit(String height_unit)
	{
		this.height_unit = height_unit;
	}

	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	public void setWeight_unit(String weight_unit)
	{
		this.weight_unit = weight_unit;
	}

	public String getHeight()
	{
		return height;
	}

	public String getHeight_unit()
	{
		return height_unit;
	}

	public String getWeight()
	{
		return weight;
	}

	public String getWeight_unit()
	{
		return weight_unit;
	}

	public void setBmi(double bmi)
	{
		this.bmi = bmi;
	}

	public double getBmi()
	{
		return bmi;
	}
}
