/*
 * List adapter that adds a checkbox to each entity row and keeps the selection on the Entity
 * objects themselves. selectedCount is changed by row taps, select, selectAll and unSelectAll.
 * selectableElements is set only by selectAll and unSelectAll, so isAllSelected compares against
 * the entity count from the last of those calls. Rows in dataList that are not Entity objects,
 * such as headers, are skipped by every loop.
 */
package es.renvara.android.amysql.export;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.entitylist.EntityListAdapter;

import java.util.ArrayList;

public class EntitySelectAdapter extends EntityListAdapter {

	/**
	 * selectedCount counts entities that are checked now; selectableElements counts entities seen
	 * by the last selectAll or unSelectAll.
	 */
	private int selectedCount, selectableElements;

	public EntitySelectAdapter(LayoutInflater inflater, ConnectionManager manager) {
		super(inflater, manager, true);
	}

	@Override
	protected View createEntityView() {
		View v = getInflater().inflate(R.layout.element_selectable_entity, null);
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkBoxSelected);
		// The checkbox ignores taps so that the row listener alone toggles the selection, which
		// keeps the counter and the Entity flag in step.
		cb.setClickable(false);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v.findViewById(R.id.checkBoxSelected);
				// The tag is the Entity set in setDataEntity, so each tap changes the entity
				// currently bound to the row.
				Entity e = (Entity) v.getTag();
				if(e.isSelected()) {
					selectedCount--;
					e.setSelected(false);
				} else {
					selectedCount++;
					e.setSelected(true);
				}

				cb.setChecked(e.isSelected());
			}

		});

		return v;
	}

	@Override
	protected View createHeaderView() {
		// Use the standard header view
		return getInflater().inflate(R.layout.element_entity_header, null);
	}

	/**
	 * Collects identifiers in list order; it returns an empty list when nothing is selected.
	 */
	public ArrayList<String> getSelectedEntities() {
		ArrayList<String> entityList = new ArrayList<String>();
		for(Object entry : dataList) {
			if(entry instanceof Entity) {
				Entity e = (Entity) entry;
				if(e.isSelected()) {
					entityList.add(e.getIdentifier());
					Log.d("ProSQL", "EntitySelectAdapter::getSelectedEntities() " + e.getIdentifier());
				}
			}
		}

		return entityList;
	}

	public boolean isAllSelected() {
		return selectedCount == selectableElements;
	}

	public boolean isNoneSelected() {
		return selectedCount == 0;
	}

	/**
	 * Selects every entity with this identifier. An entity that is already selected is not counted
	 * again, so repeated calls do not inflate selectedCount.
	 */
	public void select(String identifier) {
		for(Object o : dataList) {
			if(o instanceof Entity) {
				Entity e = (Entity) o;
				if(e.getIdentifier().equals(identifier) && !e.isSelected()) {
					e.setSelected(true);
					selectedCount++;
				}
			}
		}
	}

	/**
	 * Both counters are rebuilt from scratch. For example, with 4 entities and 2 selected, both
	 * counters become 4.
	 */
	public void selectAll() {
		selectedCount = 0;
		selectableElements = 0;
		for(Object o : dataList) {
			if(o instanceof Entity) {
				((Entity) o).setSelected(true);
				selectedCount++;
				selectableElements++;
			}
		}
	}

	@Override
	protected void setDataEntity(View view, Entity entity) {
		super.setDataEntity(view, entity);
		// The click listener in createEntityView reads this tag.
		view.setTag(entity);

		CheckBox cb = (CheckBox) view.findViewById(R.id.checkBoxSelected);
		cb.setChecked(entity.isSelected());
	}

	/**
	 * Recounts the entities for isAllSelected and clears every flag, so afterwards isNoneSelected
	 * is true.
	 */
	public void unSelectAll() {
		selectableElements = 0;
		for(Object o : dataList) {
			if(o instanceof Entity) {
				selectableElements++;
				((Entity) o).setSelected(false);
			}
		}

		selectedCount = 0;
	}
}
