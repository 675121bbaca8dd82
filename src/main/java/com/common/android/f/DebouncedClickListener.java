/*
 * Drops clicks and list item clicks that arrive within one second of the last accepted one, and
 * forwards the rest to onClicked. Both entry points share lastClickTime, so a view click also
 * blocks an item click for that second.
 */
package com.common.android.f;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

	private long lastClickTime = 0;

	public abstract void onClicked(Object... args);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// The test is strictly greater, so last 5000 and now 6000 gives a gap of 1000, and that
		// click is dropped.
		if (currentTime - lastClickTime > 1000) {
			lastClickTime = currentTime;
			onClicked(parent, view, position, id);
		}
	}

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > 1000) {
			lastClickTime = currentTime;
			onClicked(v);
		}
	}
}
