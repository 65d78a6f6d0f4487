/*
 * Single flag marking whether a date slot is available, false by default.
 */
package in.telberia.holders;

public class DateSlotHolder {
	public boolean isSlotAvailable = false;
}
