/*
 * Common base for the app's fragment activities. As a TaskObserver it lets background task events
 * drive a single dialog fragment tagged "dialog": a started task opens a progress dialog, progress
 * updates its text, finishing closes it and an error replaces it with an alert. Each open call
 * first removes the current "dialog" fragment. The class also reports activity start and stop to
 * EasyTracker, offers screen-size checks and can request a backup.
 */
package es.renvara.android.amysql.activity;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.dialog.AlertDialogFragment;
import es.renvara.android.amysql.dialog.ProgressDialogFragment;
import es.renvara.android.tilib.util.TaskObserver;

public abstract class BaseActivity extends FragmentActivity implements TaskObserver {

	/**
	 * Returns true if the screen size is at least of the given diagonal in
	 * inches.
	 * 
	 * @param pActivity
	 * @param pDiagonalSizeInches
	 * @return
	 */
	public static boolean checkScreenSize(Activity pActivity, double pDiagonalSizeInches) {// get display metrics
		// Physical size is pixels divided by densityDpi. For example, 1080x1920 at 480 dpi gives
		// 2.25 by 4 inches and a diagonal of about 4.59, so a 6-inch check returns false.
		Display display = pActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// get physical display size in inches
		double w = (double) outMetrics.widthPixels / outMetrics.densityDpi;
		// Each ratio is cast to double before dividing; integer division would cut 2.25 down to 2.
		double h = (double) outMetrics.heightPixels / outMetrics.densityDpi;

		// check diagonal
		double diagonal = Math.sqrt(w * w + h * h);
		return diagonal >= pDiagonalSizeInches;
	}

	public final boolean checkScreenSize(double pDiagonalSizeInches) {
		return checkScreenSize(this, pDiagonalSizeInches);
	}

	public final boolean isSmallScreen() {
		// Masks out the size bits of screenLayout. Small, normal and undefined sizes count as
		// small; large and xlarge do not.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	@Override
	public void onCanceled(int taskId) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The base version only shows a toast asking subclasses to override it.
	 */
	public void onDialogHasBeenCanceled() {
		Toast.makeText(this, "OVERRIDE onDialogHasBeenCanceled() !", Toast.LENGTH_LONG).show();
	}

	// /////////////////////////////////////////////////////////////////////
	// APPLICATION LIFECYCLE

	@Override
	protected void onResume() {
		Log.d(ProSqlApp.TAG, "BaseActivity::onResume()");
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so EasyTracker sees each period in which the
		// activity is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// /////////////////////////////////////////////////////////////////////
	// TaskObserver

	@Override
	public void onTaskFinished(int taskId, int taskParam, Object result) {
		Log.d(ProSqlApp.TAG, "BaseActivity::onTaskFinished()");
		closeDialog();
	}

	@Override
	public void onTaskStarted(int taskId, int taskParam) {
		Log.d(ProSqlApp.TAG, "BaseActivity::onTaskStarted()");
		openProgressDialog(taskParam);
	}

	@Override
	public void onTaskThrowError(int taskId, int taskParam, Exception pException) {
		Log.d(ProSqlApp.TAG, "BaseActivity::onTaskThrowError()");
		// The alert shows the exception's toString, which is its class name followed by its
		// message when there is one.
		openErrorDialog(pException.toString());
	}

	@Override
	public void onProgress(int taskId, int taskParam, int value) {
		// taskParam doubles as a string resource id for the progress text; 0 leaves the current
		// text unchanged.
		if (taskParam != 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
			if ((fragment != null) && fragment instanceof ProgressDialogFragment) {
				ProgressDialogFragment pdf = (ProgressDialogFragment) fragment;
				pdf.setText(taskParam);
			}
		}
	}

	protected void openProgressDialog(int taskParam) {
		closeDialog();
		// taskParam is taken as a string resource id for the message, and 0 selects the default
		// action text.
		int resId = (taskParam == 0) ? R.string.action_default : taskParam;
		String msg = getResources().getString(resId);
		ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance(msg);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	/** Close and give an error message dialog */
	public synchronized void openErrorDialog(String pErrorMessage, boolean pWithHelp) {
		// Any exception while building or showing the dialog is logged and swallowed, so callers
		// never see it.
		closeDialog();
		try {
			DialogFragment newFragment = pWithHelp ? AlertDialogFragment.newInstanceWithHelp(pErrorMessage) :
					AlertDialogFragment.newInstance(pErrorMessage);
			newFragment.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
			Log.e(ProSqlApp.TAG, "BaseActivity::openErrorDialog()", e);
		}
	}

	/** Close and give an error message dialog */
	public synchronized void openErrorDialog(String pErrorMessage) {
		openErrorDialog(pErrorMessage, false);
	}

	/** Close and give an info message dialog */
	public synchronized void openInfoDialog(int pResUserText, int pResId) {
		closeDialog();
		try {
			DialogFragment newFragment = AlertDialogFragment.newInfoDialog(pResUserText, pResId);
			newFragment.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
			Log.e(ProSqlApp.TAG, "BaseActivity::openErrorDialog()", e);
		}
	}

	public void doPositiveClick(int select) {

	}

	public void doNegativeClick() {

	}

	public synchronized void closeDialog() {
		// The removal is committed, not run at once, so the old fragment can still be found until
		// the transaction executes.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(prev);
			ft.commit();
		}
	}

	/**
	 * Do a simple Backup request
	 */
	public final void requestBackup() {
		// Tells the backup service that this app's data has changed, so a backup gets scheduled.
		BackupManager bm = new BackupManager(this);
		bm.dataChanged();
	}
}
