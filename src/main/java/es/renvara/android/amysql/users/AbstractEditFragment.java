/*
 * Base fragment for the tabs of the privilege editor. Each subclass copies its widgets into the
 * model in mapDataFromUi, which runs on every pause, so edits survive when a tab's fragment is
 * removed. It also gives subclasses checkbox reading and access to the hosting editor activity.
 */
package es.renvara.android.amysql.users;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;

import es.renvara.android.amysql.fragment.MainFragment;

public abstract class AbstractEditFragment extends MainFragment {

	@Override
	public void onStop() {
		Log.d("ProSQL", "AbstractEditFragment::onStop() ");
		super.onStop();
	}

	@Override
	public void onDetach() {
		Log.d("ProSQL", "AbstractEditFragment::onDetach() ");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("ProSQL", "AbstractEditFragment::onPause() ");
		super.onPause();
		// Called after super.onPause so the UI state is stored while the fragment's views still
		// exist.
		mapDataFromUi();
	}

	protected abstract void update();

	/**
	 * Returns false when no checkbox has the given id, so a missing view reads as a privilege that
	 * is not granted.
	 */
	protected boolean getGrant(final ViewGroup viewGroup, final int resourceId) {
		final CheckBox checkBox = (CheckBox) viewGroup.findViewById(resourceId);
		boolean checked = false;
		if (checkBox == null) {
			Log.e("ProSQL", "AbstractEditFragment::getGrant() Checkbox not found");
		} else
			checked = checkBox.isChecked();
		return checked;
	}

	/**
	 * The cast requires the fragment to be hosted by an AbstractEditPrivilegesActivity; any other
	 * host throws ClassCastException.
	 */
	protected AbstractEditPrivilegesActivity getEditPrivilegesActivity() {
		return ((AbstractEditPrivilegesActivity) getActivity());
	}

	protected abstract void mapDataFromUi();
}
