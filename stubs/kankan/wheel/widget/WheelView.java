package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Replacement (stubs/) for the wheel picker: shows the current item (bold) between its neighbours;
 * a tap on a neighbour turns the wheel to it. A cyclic wheel wraps around at its ends.
 */
public class WheelView extends LinearLayout {
	private final TextView[] rows = new TextView[3];
	private ArrayWheelAdapter<?> adapter;
	private boolean cyclic;
	private int current;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int i = 0; i < rows.length; i++) {
			final int step = i - 1;
			rows[i] = new TextView(context);
			rows[i].setGravity(Gravity.CENTER);
			rows[i].setPadding(0, 12, 0, 12);
			// Taps on a neighbouring row are the only way to turn this wheel; the kankan wheel is
			// dragged or flung.
			rows[i].setOnClickListener(v -> setCurrentItem(current + step));
			addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		rows[1].setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		current = 0;
		show();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		show();
	}

	public int getCurrentItem() {
		return current;
	}

	/** An index past the ends of a wheel that is not cyclic is ignored. */
	public void setCurrentItem(int index) {
		int position = position(index);
		if (position >= 0) {
			current = position;
			show();
		}
	}

	/** The item at index, wrapped on a cyclic wheel; -1 when there is none. */
	private int position(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (cyclic && count > 0) {
			index = (index % count + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void show() {
		for (int i = 0; i < rows.length; i++) {
			int position = position(current + i - 1);
			rows[i].setText(position < 0 ? "" : adapter.getItemText(position));
		}
	}
}
