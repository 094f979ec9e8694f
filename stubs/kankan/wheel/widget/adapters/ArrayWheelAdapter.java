package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Replacement (stubs/) for the wheel picker: the items a WheelView shows, from an array.
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index out of range throws here; kankan's adapter gives null.
		return String.valueOf(items[index]);
	}
}
