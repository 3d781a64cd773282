/*
 * Lets SimpleAdapter build and bind each list row, then paints the rows alternately white and
 * light grey.
 */
package com.drasavio.navtex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;

public class AlternatingRowAdapter extends SimpleAdapter {
	private final int[] rowColors = new int[] { Color.rgb(0xff, 0xff, 0xff),
			Color.rgb(0xe6, 0xe6, 0xe6) };

	public AlternatingRowAdapter(Context context,
			List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The colour is set on every call because a recycled view keeps its old background; row 5
		// gives 5 % 2 = 1, so grey.
		view.setBackgroundColor(rowColors[position % rowColors.length]);
		return view;
	}

}
