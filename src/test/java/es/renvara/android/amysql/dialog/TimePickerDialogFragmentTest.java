/*
 * Shows the date-and-time picker from a minimal host activity, sets its pickers, presses OK and
 * checks the Date handed to onDateSet, then does the same with the time-only variant.
 */
package es.renvara.android.amysql.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.renvara.android.amysql.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogFragmentTest {

	/**
	 * The fragment reports to its activity through OnDateSetListener, so the host implements it
	 * and keeps the last date for the assertions.
	 */
	public static class Host extends FragmentActivity implements TimePickerDialogFragment.OnDateSetListener {
		Date date;

		@Override
		public void onDateSet(Date newDate) {
			date = newDate;
		}
	}

	/**
	 * Parsing and formatting both use the default time zone, so the expected strings don't depend
	 * on where the test runs.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static AlertDialog show(Host host, TimePickerDialogFragment picker) {
		picker.show(host.getSupportFragmentManager(), "dialog");
		// Running the pending transaction and then idling the looper makes sure the dialog exists
		// before getDialog() is called.
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) picker.getDialog();
	}

	@Test
	public void handsTheChosenDateAndTimeToTheActivity() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		AlertDialog dialog = show(host, TimePickerDialogFragment.newDateTimeInstance(FORMAT.parse("2020-01-02 03:04:05")));
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2021, 11, 31);
		((NumberPicker) dialog.findViewById(R.id.numberPickerHour)).setValue(23);
		((NumberPicker) dialog.findViewById(R.id.numberPickerSeconds)).setValue(59);
		// updateDate counts months from 0, so 11 is December; the minute picker is left alone, so
		// the 04 of the start time survives into 2021-12-31 23:04:59.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2021-12-31 23:04:59", FORMAT.format(host.date));

		// a time picker leaves the day alone and shows no date
		dialog = show(host, TimePickerDialogFragment.newTimeInstance(FORMAT.parse("2020-01-02 03:04:05")));
		// In the time-only variant the date picker is hidden with GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.datePicker).getVisibility());
		((NumberPicker) dialog.findViewById(R.id.numberPickerMinute)).setValue(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the minute changed, so 03:04:05 became 03:30:05 and the date stayed 2020-01-02.
		assertEquals("2020-01-02 03:30:05", FORMAT.format(host.date));
	}
}
