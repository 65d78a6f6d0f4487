package in.telberia.wheel;

import android.content.Context;

/**
 * The items of a wheel, from an array; each is shown as its toString().
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItem(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
