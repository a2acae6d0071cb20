/*
 * Base list adapter that binds a list of PrivilegeEntity objects to rows of one layout, optionally
 * followed by one extra add row. The add row is represented by the sentinel item Boolean true at
 * the last position and by view type 1. This lets getView tell it apart, and it keeps recycled
 * views within their type. Subclasses supply mapData to fill a row and may override
 * createAddSection to build the add row. getView handles inflation, the context-menu button and
 * the deleted mark.
 */
package es.renvara.android.amysql.users;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.view.ColumnsLayout;

import java.util.List;

public abstract class PrivilegeListAdapter implements ListAdapter {

	protected final LayoutInflater inflater;
	private final int layoutId;
	protected final List<PrivilegeEntity> privilegeEntityList;
    private boolean showAddButton;

	public PrivilegeListAdapter(LayoutInflater inflater, final int layoutId, final List<PrivilegeEntity> privilegeEntityList, boolean showAddButton) {
        this.showAddButton = showAddButton;
		this.inflater = inflater;
		this.layoutId = layoutId;
		this.privilegeEntityList = privilegeEntityList;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final int getCount() {
		if (privilegeEntityList == null) {
			Log.i("ProSQL", "PrivilegeListAdapter::getCount() UserList is null");
			return 0;
		} else {
			// The add row counts as one extra position: three entries with showAddButton give a
			// count of 4, and position 3 is the add row. A null list gives 0 even when the add row
			// is enabled.
			return privilegeEntityList.size() + (showAddButton ? 1 : 0);
		}
	}

	@Override
	public final Object getItem(int position) {
        // Checked before indexing the list, because the add row's position equals the list size
        // and would be out of range.
        if (showAddButton && position == getCount()-1)
            return true;

		return privilegeEntityList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

    @Override
    public final int getItemViewType(int position) {
        if (showAddButton && position == getCount() -1)
            return 1;
        else
            return 0;
    }


	@Override
	public final View getView(final int position, View v, ViewGroup viewGroup) {
		final Object item = getItem(position);
		
		// get view or inflate one
		if (v == null) {
            // Only for new views: the add section comes from createAddSection, while an entry row
            // is inflated from layoutId and its more-button gets its click listener once here.
            if (item instanceof Boolean) {
                v = createAddSection(viewGroup.getContext());
            } else {
                v = inflater.inflate(layoutId, null);

                View buttonMore = v.findViewById(R.id.buttonMore);
                if (buttonMore != null)
                    setupButtonMore(viewGroup, buttonMore);
            }
		}

		// map data to view
        if (item instanceof PrivilegeEntity) {

            final PrivilegeEntity entity = (PrivilegeEntity) item;

            // update context menu button
            View buttonMore = v.findViewById(R.id.buttonMore);
            // The tag is set on every bind, not only on inflation, because a recycled row may now
            // show a different position.
            if (buttonMore != null)
                buttonMore.setTag(position);

            // mark as deleted
            final ColumnsLayout row = (ColumnsLayout) v.findViewById(R.id.row);
            if (row != null) {
                // The deleted state is reapplied on every bind so a recycled row does not keep the
                // previous entry's mark.
                row.setDeleted(entity.isMarkForDelete());
            }

            mapData(v, entity);
        }

		// return view
		return v;
	}

    protected void setupButtonMore(ViewGroup parent, View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the parent list to show its context menu for the button, so the menu comes
                // from whatever is registered on that list.
                parent.showContextMenuForChild(button);
            }
        });
    }


	@Override
	public final int getViewTypeCount() {
		// Two view types, so the list never hands an add-row view to an entry or the other way
		// round.
		return 2;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	public final boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
    }

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
    }
	
	/**
	 * Both helpers do nothing when the layout has no view with the given id, so subclass layouts
	 * may leave fields out.
	 */
	protected void setTextView(View parent, final int id, final String text) {
		TextView textView = (TextView) parent.findViewById(id);
		if (textView != null)
			textView.setText(text);
	}

    protected void hideView(View parent, final int id) {
        TextView textView = (TextView) parent.findViewById(id);
        if (textView != null)
            textView.setVisibility(View.GONE);
    }

    /**
     * Hook for the add row's view; this base version returns null.
     */
    protected View createAddSection(Context context) {
        return null;
    }


    /**
	 * Maps an object of Entity to given view. This
	 * method will be called by the adapter automatically.
	 * 
	 * @param v		View which is considered to fill with data of the given entity.
	 * @param item	Entity to be mapped to the view.
	 */
	protected abstract void mapData(View v, final PrivilegeEntity item);

		
}
