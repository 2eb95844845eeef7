/*
 * Binds PrefEntry items to rows inflated from the icon_preference_screen layout, each showing an
 * icon, title and summary. The owning MainPrefs supplies the inflater service and, through its
 * adapter field, the item that getView shows at each position.
 */
package com.meltaria.voip.ui.prefs.cupcake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaria.voip.R;

import java.util.List;

final class PrefAdapter extends ArrayAdapter {

	final MainPrefs prefs;

	public PrefAdapter(final MainPrefs prefs, final Context context,
			final List<PrefEntry> objects) {
		super(context, R.layout.icon_preference_screen, objects);

		this.prefs = prefs;
	}

	@Override
	public final View getView(final int position,
			final View convertView,
			final ViewGroup parent) {
		View row = convertView;

		// A recycled row already holds the icon, title and summary views, so only a fresh row is
		// inflated; passing false leaves it unattached so the list can add it itself.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) prefs
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.icon_preference_screen, parent,
					false);
		}

		final PrefEntry entry = (PrefEntry) prefs.adapter.getItem(position);

		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		TextView title = (TextView) row.findViewById(android.R.id.title);
		TextView summary = (TextView) row.findViewById(android.R.id.summary);

		icon.setImageResource(entry.iconRes);
		title.setText(entry.title);
		summary.setText(entry.summary);

		return row;
	}
}
