/*
 * Holder for a checkable name row.
 */
package in.telberia.holders;

import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class MultipleSelectHolder {
	/**
	 * This list is static, so every instance shares one list and it outlives any single row,
	 * unlike selectedValue, which belongs to each instance.
	 */
	public static ArrayList <CharSequence> selectedName = new ArrayList <CharSequence>();
	public ArrayList <CharSequence> selectedValue = new ArrayList <CharSequence>();
	public TextView tvName;
	public CheckBox check;
}
