/*
 * Builds a dialog that edits a date, a time of day or both, starting from a Date kept as epoch
 * milliseconds in the arguments. The two flags decide which pickers and labels are visible. OK
 * writes only the visible parts back into one Calendar, so hidden parts keep the starting value,
 * and hands the resulting Date to the host activity.
 */
package es.renvara.android.amysql.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import es.renvara.android.amysql.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a date, a time (hours, minutes, seconds) or both. OK hands the chosen value
 * to the activity, which must implement OnDateSetListener.
 */
public class TimePickerDialogFragment extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(Date newDate);
	}

	private static final String ARGS_DATE = "date";  //$NON-NLS-1$
	private static final String ARGS_WITH_DATE = "with_date";  //$NON-NLS-1$
	private static final String ARGS_WITH_TIME = "with_time";  //$NON-NLS-1$

	private static TimePickerDialogFragment create(Date date, boolean withDate, boolean withTime) {
		TimePickerDialogFragment frag = new TimePickerDialogFragment();

		Bundle args = new Bundle();
		// Stored as milliseconds so the value fits in the Bundle; the date must not be null.
		args.putLong(ARGS_DATE, date.getTime());
		args.putBoolean(ARGS_WITH_DATE, withDate);
		args.putBoolean(ARGS_WITH_TIME, withTime);
		frag.setArguments(args);
		return frag;
	}

	public static TimePickerDialogFragment newDateInstance(Date date) {
		return create(date, true, false);
	}

	public static TimePickerDialogFragment newDateTimeInstance(Date date) {
		return create(date, true, true);
	}

	public static TimePickerDialogFragment newTimeInstance(Date date) {
		return create(date, false, true);
	}

	private static NumberPicker setupPicker(View view, int id, int max, int value, boolean shown) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		// The value is set after the range, since a NumberPicker clamps a value to its current min
		// and max.
		picker.setValue(value);
		// A hidden picker still holds its value; OK ignores it when its part is off.
		picker.setVisibility(shown ? View.VISIBLE : View.GONE);
		return picker;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final boolean withDate = getArguments().getBoolean(ARGS_WITH_DATE);
		final boolean withTime = getArguments().getBoolean(ARGS_WITH_TIME);
		// Uses the device's default time zone, so the fields read below are local time.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getArguments().getLong(ARGS_DATE));

		View dv = getActivity().getLayoutInflater().inflate(R.layout.advanced_date_time_picker, null);
		dv.findViewById(R.id.labelDate).setVisibility(withDate ? View.VISIBLE : View.GONE);
		dv.findViewById(R.id.labelTime).setVisibility(withTime ? View.VISIBLE : View.GONE);
		final DatePicker datePicker = (DatePicker) dv.findViewById(R.id.datePicker);
		// Calendar.MONTH is 0-based, as DatePicker expects, so March passes as 2 unchanged.
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		datePicker.setVisibility(withDate ? View.VISIBLE : View.GONE);
		// Hours run 0 to 23 on the 24-hour clock; 14:05:09 sets the pickers to 14, 5 and 9.
		final NumberPicker hour = setupPicker(dv, R.id.numberPickerHour, 23, cal.get(Calendar.HOUR_OF_DAY), withTime);
		final NumberPicker minute = setupPicker(dv, R.id.numberPickerMinute, 59, cal.get(Calendar.MINUTE), withTime);
		final NumberPicker second = setupPicker(dv, R.id.numberPickerSeconds, 59, cal.get(Calendar.SECOND), withTime);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dv);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (withDate) {
					// This set call changes only year, month and day; the time fields are written
					// next, and only if shown.
					cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				}
				// Milliseconds are never touched, so they carry over from the starting value.
				if (withTime) {
					cal.set(Calendar.HOUR_OF_DAY, hour.getValue());
					cal.set(Calendar.MINUTE, minute.getValue());
					cal.set(Calendar.SECOND, second.getValue());
				}
				((OnDateSetListener) getActivity()).onDateSet(cal.getTime());
			}
		});
		// A null listener just closes the dialog; the activity hears nothing on cancel.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
