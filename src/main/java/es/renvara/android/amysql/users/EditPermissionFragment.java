/*
 * Shows one checkbox per database privilege for the privilege entity that the connection manager
 * holds as the edit detail, and writes the boxes back into that entity's new grants. onCreateView
 * inflates the layout, wires the three select-all labels and calls showGrants. showGrants hides
 * the checkboxes, shows the ones the entity lists as available and checks each box from the new
 * grants. Checkbox changes, including those made by a label click, mark the host activity dirty,
 * and mapDataFromUi copies all 28 states back. The host must be an AbstractEditPrivilegesActivity,
 * because the dirty flag is set through a cast.
 */
package es.renvara.android.amysql.users;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Grants;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

/**
 * Displays the grant checkboxes of the privilege entity being edited.
 */
public class EditPermissionFragment extends AbstractEditFragment implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Column1
	 */
	private int[] group1 = { R.id.checkBoxSelect, R.id.checkBoxInsert, R.id.checkBoxUpdate, R.id.checkBoxDelete,
			R.id.checkBoxFile };
	/**
	 * Column2
	 */
	private int[] group2 = { R.id.checkBoxCreate, R.id.checkBoxAlter, R.id.checkBoxIndex, R.id.checkBoxDrop, R.id.checkBoxCreateTemporaryTables, R.id.checkBoxShowView, R.id.checkBoxCreateRoutine, R.id.checkBoxAlterRoutine, R.id.checkBoxExecute, R.id.checkBoxCreateView, R.id.checkBoxEvent, R.id.checkBoxTrigger };
	/**
	 * Column3
	 */
	private int[] group3 = { R.id.checkBoxGrant, R.id.checkBoxSuper, R.id.checkBoxProcess, R.id.checkBoxReload, R.id.checkBoxShutdown,
			R.id.checkBoxShowDatabases, R.id.checkBoxLockTables, R.id.checkBoxReferences, R.id.checkBoxReplicationClient, R.id.checkBoxReplicationSlave, R.id.checkBoxCreateUser };

	/**
	 * Clickable labels above the three checkbox columns. onClick compares the clicked view with
	 * these fields by identity to choose group1, group2 or group3, which hold 5, 12 and 11 ids:
	 * the same 28 boxes that showGrants and mapDataFromUi handle one by one.
	 */
	private TextView allGroup1;
	private TextView allGroup2;
	private TextView allGroup3;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("ProSQL", "EditPermissionFragment:onCreateView()");
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_edit_privileges, container, false);

		this.allGroup1 = (TextView) v.findViewById(R.id.allGroup1);
		this.allGroup2 = (TextView) v.findViewById(R.id.allGroup2);
		this.allGroup3 = (TextView) v.findViewById(R.id.allGroup3);

		this.allGroup1.setOnClickListener(this);
		this.allGroup2.setOnClickListener(this);
		this.allGroup3.setOnClickListener(this);
		
		// Runs after the labels are wired. The root is cast to ViewGroup, so the root of the
		// layout must be a ViewGroup.
		showGrants((ViewGroup) v);

		return v;
	}

	protected void showGrants(ViewGroup layout) {
		Log.d("ProSQL", "EditPermissionFragment::showGrants()");
		// Reads the detail entity, not the edit entity. EditUserPrivilegesActivity puts the user
		// there and EditSchemaPrivilegesActivity puts one of the user's schema privileges there,
		// so the same boxes edit either level.
		PrivilegeEntity privilegeEntity = getProSqlActivity().getConnectionManager().getEditDetailPrivilegeEntity();
		// hide all checkboxes
		ViewGroup vg = (ViewGroup) layout.findViewById(R.id.container);
		// Only direct CheckBox children of the container are hidden; boxes nested deeper are not
		// reached by this loop.
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof CheckBox) {
				v.setVisibility(View.GONE);
			}
		}
		
		// show only "available" checkboxes
		for (int id : privilegeEntity.getAvailableGrants()) {
			// getAvailableGrants yields checkbox view ids, and each one must exist in this layout
			// because the result of findViewById is used directly.
			View checkBox = layout.findViewById(id);
			checkBox.setVisibility(View.VISIBLE);
		}
		
		// All 28 boxes below get a state, hidden ones too, so a hidden box still carries its
		// loaded value into mapDataFromUi.
		Log.d("ProSQL", "EditPermissionFragment::showGrants() " + privilegeEntity);

		// check the checkboxes according to the new grants
		setGrant(layout, R.id.checkBoxSelect, privilegeEntity.getNewGrants().isSelectPriv());
		setGrant(layout, R.id.checkBoxInsert, privilegeEntity.getNewGrants().isInsertPriv());
		setGrant(layout, R.id.checkBoxUpdate, privilegeEntity.getNewGrants().isUpdatePriv());
		setGrant(layout, R.id.checkBoxDelete, privilegeEntity.getNewGrants().isDeletePriv());
		setGrant(layout, R.id.checkBoxFile, privilegeEntity.getNewGrants().isFilePriv());
		setGrant(layout, R.id.checkBoxCreate, privilegeEntity.getNewGrants().isCreatePriv());
		setGrant(layout, R.id.checkBoxAlter, privilegeEntity.getNewGrants().isAlterPriv());
		setGrant(layout, R.id.checkBoxIndex, privilegeEntity.getNewGrants().isIndexPriv());
		setGrant(layout, R.id.checkBoxDrop, privilegeEntity.getNewGrants().isDropPriv());
		setGrant(layout, R.id.checkBoxCreateTemporaryTables, privilegeEntity.getNewGrants().isCreateTmpTablePriv());
		setGrant(layout, R.id.checkBoxShowView, privilegeEntity.getNewGrants().isShowViewPriv());
		setGrant(layout, R.id.checkBoxCreateRoutine, privilegeEntity.getNewGrants().isCreateRoutinePriv());
		setGrant(layout, R.id.checkBoxAlterRoutine, privilegeEntity.getNewGrants().isAlterRoutinePriv());
		setGrant(layout, R.id.checkBoxExecute, privilegeEntity.getNewGrants().isExecutePriv());
		setGrant(layout, R.id.checkBoxCreateView, privilegeEntity.getNewGrants().isCreateViewPriv());
		setGrant(layout, R.id.checkBoxEvent, privilegeEntity.getNewGrants().isEventPriv());
		setGrant(layout, R.id.checkBoxTrigger, privilegeEntity.getNewGrants().isTriggerPriv());
		setGrant(layout, R.id.checkBoxGrant, privilegeEntity.getNewGrants().isGrantPriv());
		setGrant(layout, R.id.checkBoxSuper, privilegeEntity.getNewGrants().isSuperPriv());
		setGrant(layout, R.id.checkBoxProcess, privilegeEntity.getNewGrants().isProcessPriv());
		setGrant(layout, R.id.checkBoxReload, privilegeEntity.getNewGrants().isReloadPriv());
		setGrant(layout, R.id.checkBoxShutdown, privilegeEntity.getNewGrants().isShutdownPriv());
		setGrant(layout, R.id.checkBoxShowDatabases, privilegeEntity.getNewGrants().isShowDbPriv());
		setGrant(layout, R.id.checkBoxLockTables, privilegeEntity.getNewGrants().isLockTablesPriv());
		setGrant(layout, R.id.checkBoxReferences, privilegeEntity.getNewGrants().isReferencesPriv());
		setGrant(layout, R.id.checkBoxReplicationClient, privilegeEntity.getNewGrants().isReplClientPriv());
		setGrant(layout, R.id.checkBoxReplicationSlave, privilegeEntity.getNewGrants().isReplSlavePriv());
		setGrant(layout, R.id.checkBoxCreateUser, privilegeEntity.getNewGrants().isCreateUserPriv());
	}

	/**
	 * setChecked runs before the listener is attached, so the first call for a box during
	 * showGrants does not mark data dirty. Later calls from selectAllNone find the listener
	 * already set, and a real change of state then reaches onCheckedChanged.
	 */
	protected void setGrant(ViewGroup layout, int resId, boolean value) {
		CheckBox checkBox = (CheckBox) layout.findViewById(resId);
		if (checkBox == null) {
			Log.e("ProSQL", "EditPermissionFragment::setGrant() Checkbox not found");
		}
		checkBox.setChecked(value);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onEntityChanged(Entity entity) {
	}

	@Override
	public void reload() {
	}

	/**
	 * A user toggle, or a change made by selectAllNone, sets the dirty flag of the host; nothing
	 * here clears it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((AbstractEditPrivilegesActivity) getActivity()).setDataDirty(true);
	}

	@Override
	protected void mapDataFromUi() {
		Log.d("ProSQL", "EditPermissionFragment::mapDataFromUi() ");
		// Needs the view built by onCreateView. Each flag is set on the Grants returned by
		// getNewGrants of the current detail entity.
		ViewGroup layout = (ViewGroup) getView();
		PrivilegeEntity privilegeEntity = getProSqlActivity().getConnectionManager().getEditDetailPrivilegeEntity();
		
		Grants privileges = privilegeEntity.getNewGrants();

		privileges.setSelectPriv(getGrant(layout, R.id.checkBoxSelect));
		privileges.setInsertPriv(getGrant(layout, R.id.checkBoxInsert));
		privileges.setUpdatePriv(getGrant(layout, R.id.checkBoxUpdate));
		privileges.setDeletePriv(getGrant(layout, R.id.checkBoxDelete));
		privileges.setFilePriv(getGrant(layout, R.id.checkBoxFile));
		privileges.setCreatePriv(getGrant(layout, R.id.checkBoxCreate));
		privileges.setAlterPriv(getGrant(layout, R.id.checkBoxAlter));
		privileges.setIndexPriv(getGrant(layout, R.id.checkBoxIndex));
		privileges.setDropPriv(getGrant(layout, R.id.checkBoxDrop));
		privileges.setCreateTmpTablePriv(getGrant(layout, R.id.checkBoxCreateTemporaryTables));
		privileges.setShowViewPriv(getGrant(layout, R.id.checkBoxShowView));
		privileges.setCreateRoutinePriv(getGrant(layout, R.id.checkBoxCreateRoutine));
		privileges.setAlterRoutinePriv(getGrant(layout, R.id.checkBoxAlterRoutine));
		privileges.setExecutePriv(getGrant(layout, R.id.checkBoxExecute));
		privileges.setCreateViewPriv(getGrant(layout, R.id.checkBoxCreateView));
		privileges.setEventPriv(getGrant(layout, R.id.checkBoxEvent));
		privileges.setTriggerPriv(getGrant(layout, R.id.checkBoxTrigger));
		privileges.setGrantPriv(getGrant(layout, R.id.checkBoxGrant));
		privileges.setSuperPriv(getGrant(layout, R.id.checkBoxSuper));
		privileges.setProcessPriv(getGrant(layout, R.id.checkBoxProcess));
		privileges.setReloadPriv(getGrant(layout, R.id.checkBoxReload));
		privileges.setShutdownPriv(getGrant(layout, R.id.checkBoxShutdown));
		privileges.setShowDbPriv(getGrant(layout, R.id.checkBoxShowDatabases));
		privileges.setLockTablesPriv(getGrant(layout, R.id.checkBoxLockTables));
		privileges.setReferencesPriv(getGrant(layout, R.id.checkBoxReferences));
		privileges.setReplClientPriv(getGrant(layout, R.id.checkBoxReplicationClient));
		privileges.setReplSlavePriv(getGrant(layout, R.id.checkBoxReplicationSlave));
		privileges.setCreateUserPriv(getGrant(layout, R.id.checkBoxCreateUser));
	}

	@Override
	protected void update() {
	}

	@Override
	public void onClick(View v) {
		// Views other than the three labels match no branch and have no effect.
		if (v == this.allGroup1) {
			selectAllNone(this.group1);
		} else if (v == this.allGroup2) {
			selectAllNone(this.group2);
		} else if (v == this.allGroup3) {
			selectAllNone(this.group3);
		}
	}

	// checks the visible boxes of the group, or unchecks them if as many are checked as are visible
	private void selectAllNone(int[] group) {
		// Only visible boxes add to visibleCount, but every checked box in the group adds to
		// selectedCount. Example: group1 with 3 of its 5 boxes visible and 2 of them checked gives
		// 2 != 3, so newChecked is true and all 3 get checked. A second click gives 3 == 3 and
		// unchecks them. Hidden boxes are left unchanged.
		ViewGroup vg = (ViewGroup) getView();
		int selectedCount = 0;
		int visibleCount = 0;
		for (int id : group) {
			View checkBox = vg.findViewById(id);
			if(checkBox.getVisibility() == View.VISIBLE){
				visibleCount++;
			}
			
			if (getGrant(vg, id)) {
				selectedCount++;
			}
		}
		boolean newChecked = selectedCount != visibleCount;
		for (int id : group) {
			View checkBox = vg.findViewById(id);
			if(checkBox.getVisibility() == View.VISIBLE){
				setGrant(vg, id, newChecked);
			}
		}
	}
}
