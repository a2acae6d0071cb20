/*
 * An ArrayAdapter of CharSequence items that shows each item on a single line with an optional
 * custom typeface. getView lets ArrayAdapter inflate or recycle the row, then finds the TextView
 * and sets its typeface, single-line mode and text.
 */
package es.renvara.android.amysql.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<CharSequence> {

	// custom font
	private Typeface typeface;

	// id of the text view inside the layout, 0 when the layout is the text view
	private int fieldId;

	public StringListAdapter(final Context context,
			final int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public StringListAdapter(final Context context,
			final int textViewResourceId, final CharSequence[] objects) {
		super(context, textViewResourceId, objects);
	}

	public StringListAdapter(final Context context, final int resource,
			final int textViewResourceId) {
		super(context, resource, textViewResourceId);
		// Only the constructors taking a separate text view id set fieldId; the others leave it 0.
		fieldId = textViewResourceId;
	}

	public StringListAdapter(final Context context, final int resource,
			final int textViewResourceId, final CharSequence[] objects) {
		super(context, resource, textViewResourceId, objects);
		fieldId = textViewResourceId;
	}

	public StringListAdapter(final Context context, final int resource,
			final int textViewResourceId, final List<CharSequence> objects) {
		super(context, resource, textViewResourceId, objects);
		fieldId = textViewResourceId;
	}

	public StringListAdapter(final Context context,
			final int textViewResourceId, final List<CharSequence> objects) {
		super(context, textViewResourceId, objects);
	}

	public Typeface getTypeface() {
		return typeface;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final View v = super.getView(position, convertView, parent);
		// With fieldId 0 the whole row view is cast to TextView.
		final TextView tv = (TextView) (fieldId == 0 ? v : v.findViewById(fieldId));
		tv.setTypeface(typeface);
		tv.setSingleLine(true);
		final CharSequence text = getItem(position);
		tv.setText(text);
		return v;
	}

	/**
	 * No refresh is triggered, so the typeface applies to rows bound after this call.
	 */
	public void setTypeface(final Typeface typeface) {
		this.typeface = typeface;
	}
}
