/*
 * Feeds the entity grid from the connection manager's table and function lists, optionally grouped
 * under "TABLES" and "FUNCTIONS" header strings. setupData builds the full list once at
 * construction; setFilter produces a second list of matching entities, clearFilter points back at
 * the full one, and the list methods read through filteredList. Rows whose item is a String are
 * drawn as headers, other rows as entities whose icon, row count and more-button depend on entity
 * type and table engine. Observer registration is ignored, so callers refresh the grid by setting
 * the adapter again.
 */
package es.renvara.android.amysql.entitylist;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EntityListAdapter implements ListAdapter
{
    /**
     * Full list in display order: Entity objects, and when grouped also a header String before
     * each section.
     */
    protected ArrayList dataList;
    private LayoutInflater inflater;
    /**
     * Either the same object as dataList or a filtered copy; stays null if loading the table list
     * threw, in which case getCount reports zero.
     */
    protected List filteredList;
    private final ConnectionManager manager;
    /**
     * Position drawn highlighted; -1 means none, since no row index is negative.
     */
    private int selected = -1;

    public EntityListAdapter(LayoutInflater inflater, final ConnectionManager manager, boolean grouped)
    {
        this.inflater = inflater;
        this.manager = manager;
        setupData(grouped);
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    protected View createEntityView()
    {
        // Inflated without a parent view.
        return inflater.inflate(R.layout.element_entity, null);
    }

    protected View createHeaderView()
    {
        return inflater.inflate(R.layout.element_entity_header, null);
    }

    @Override
    public final int getCount()
    {
        int count;
        if (filteredList == null)
        {
            Log.i("ProSQL", "EntityListAdapter::getCount() filteredList is null");
            count = 0;
        }
        else
        {
            count = filteredList.size();
        }
        return count;
    }

    public LayoutInflater getInflater()
    {
        return inflater;
    }

    @Override
    public final Object getItem(int position)
    {
        return filteredList.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are positions, which is why hasStableIds reports false: after filtering, the same id
        // points at another entity.
        return position;
    }

    @Override
    public final int getItemViewType(int position)
    {
        final Object o = getItem(position);
        // Header rows are Strings and use type 0; every other item uses type 1, matching
        // getViewTypeCount of 2.
        return (o instanceof String) ? 0 : 1;
    }

    @Override
    public final View getView(final int rowIndex, View view, final ViewGroup parent)
    {
        // New views cache their name label and type icon as tags so later binds skip findViewById;
        // recycled views already carry them, and Android only recycles views of the same type.
        if (view == null)
        {
            if (getItemViewType(rowIndex) == 0)
            {
                view = createHeaderView();
            }
            else
            {
                view = createEntityView();
                final ImageView typeImage = (ImageView) view.findViewById(R.id.imageType);
                view.setTag(R.id.imageType, typeImage);

                final View more = view.findViewById(R.id.buttonMore);
                if (more != null)
                {
                    // Tapping the more button opens the grid's context menu for that button, so
                    // the activity builds the same menu as for a long press on the row.
                    more.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            parent.showContextMenuForChild(more);
                        }
                    });
                }
            }

            final View more = view.findViewById(R.id.buttonMore);
            if (more != null)
            {
                more.setTag(rowIndex);
            }

            final TextView textName = (TextView) view.findViewById(R.id.labelName);
            view.setTag(R.id.labelName, textName);
        }

        // The selected row gets a light-blue background; other rows are reset to grey for headers
        // and transparent for entities, which also clears leftovers on recycled views.
        if (rowIndex == selected)
        {
            view.setSelected(true);
            view.setBackgroundColor(0xFFECF3FE);
        }
        else
        {
            view.setSelected(false);
            view.setBackgroundColor(getItemViewType(rowIndex) == 0 ? 0xFFDDDDDD : 0);
        }

        if (getItemViewType(rowIndex) == 0)
        {
            setDataHeader(view, rowIndex);
        }
        else
        {
            // A null entity leaves the view's previous content and is only logged.
            final Entity entity = (Entity) getItem(rowIndex);
            if (entity != null)
            {
                setDataEntity(view, entity);
            }
            else
            {
                Log.e("ProSQL", "EntityListAdapter::getView() entity is null");
            }
        }

        return view;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }

    @Override
    public final boolean isEmpty()
    {
        return false;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Observers are not kept, so list changes reach the grid only when the adapter is set again,
     * as the activity does after filtering.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    protected void setDataEntity(View view, Entity entity)
    {
        // The label comes from the tag set in getView; if it is missing, the name is simply not
        // shown.
        final TextView textName = (TextView) view.getTag(R.id.labelName);
        final String text = entity.getName();

        if (textName != null)
        {
            textName.setText(text);
        }

        final ImageView typeImage = (ImageView) view.getTag(R.id.imageType);
        final TextView textRows = (TextView) view.findViewById(R.id.labelRows);
        final View more = view.findViewById(R.id.buttonMore);

        // Without the icon or a type string, only the name is bound, and the row count and more
        // button keep their previous state.
        if (typeImage == null)
        {
            return;
        }

        if (entity.getEntityType() == null)
        {
            return;
        }

        // Views ("VIEW" or "SYSTEM VIEW") and routines ("SP") hide the row count and more button;
        // any other type is cast to Table.
        if (entity.getEntityType().equals("VIEW") || entity.getEntityType().equals("SYSTEM VIEW"))
        {
            typeImage.setImageResource(R.drawable.view);
            textRows.setVisibility(View.INVISIBLE);
            more.setVisibility(View.INVISIBLE);
        }
        else if (entity.getEntityType().equals("SP"))
        {
            typeImage.setImageResource(R.drawable.procedure);
            textRows.setVisibility(View.INVISIBLE);
            more.setVisibility(View.INVISIBLE);
        }
        else
        {
            final Table table = (Table) entity;
            more.setVisibility(View.VISIBLE);
            // Engine names match case-insensitively, e.g. "InnoDB" picks table_innodb; a null
            // engine gets the generic table icon and any unlisted engine the memory-table icon.
            if (table.getEngine() == null)
            {
                typeImage.setImageResource(R.drawable.table);
            }
            else if (table.getEngine().equalsIgnoreCase("innodb"))
            {
                typeImage.setImageResource(R.drawable.table_innodb);
            }
            else if (table.getEngine().equalsIgnoreCase("myisam"))
            {
                typeImage.setImageResource(R.drawable.table_myisam);
            }
            else if (table.getEngine().equalsIgnoreCase("archive"))
            {
                typeImage.setImageResource(R.drawable.table_archive);
            }
            else if (table.getEngine().equalsIgnoreCase("mrg_myisam"))
            {
                typeImage.setImageResource(R.drawable.table_merge);
            }
            else
            {
                typeImage.setImageResource(R.drawable.table_memory);
            }

            textRows.setVisibility(View.VISIBLE);
            // Text is the row count, a space, then the rows string resource, e.g. 42 followed by
            // that string.
            textRows.setText(table.getTableRows() + " "
                    + textRows.getContext().getResources().getString(R.string.rows));
        }
    }

    protected void setDataHeader(View view, int rowIndex)
    {
        final TextView textName = (TextView) view.getTag(R.id.labelName);
        // Header items are the plain Strings added in setupData.
        final String text = (String) getItem(rowIndex);

        if (textName != null)
        {
            textName.setText(text);
        }
    }

    public void setInflater(LayoutInflater inflater)
    {
        this.inflater = inflater;
    }

    /**
     * Only stores the index; the highlight appears when getView next binds that row.
     */
    public void setSelected(int position)
    {
        selected = position;
    }

    @SuppressWarnings("unchecked")
    protected void setupData(boolean grouped)
    {
        dataList = new ArrayList();
        try
        {
            // Tables are added first, then functions; a failure loading functions is logged and
            // keeps the tables, while a DatabaseException from the table list skips the rest,
            // leaving filteredList unset.
            final ArrayList<Table> tableList = manager.getTableList();
            if (tableList != null && tableList.size() > 0)
            {
                if (grouped)
                {
                    dataList.add("TABLES");
                }
                for (final Iterator<Table> it = tableList.iterator(); it.hasNext();)
                {
                    dataList.add(it.next());
                }
            }
            try
            {
                final ArrayList<Function> functionList = manager.getFunctionList();
                if (functionList != null && functionList.size() > 0)
                {
                    if (grouped)
                    {
                        dataList.add("FUNCTIONS");
                    }
                    for (final Iterator<Function> it = functionList.iterator(); it.hasNext();)
                    {
                        dataList.add(it.next());
                    }
                }

            }
            catch (Exception e)
            {
                Log.e("ProSQL", "Exception", e);
            }
            if (grouped == false)
            {
                // Only ungrouped lists are sorted by natural order, which needs Table and Function
                // objects to be comparable with each other; grouped lists keep section order so
                // headers stay in front of their entries.
                Collections.sort(dataList);
            }
            filteredList = dataList;
        }
        catch (final DatabaseException e)
        {
            Log.e("ProSQL", "Exception", e);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }

    public void setFilter(String filter)
    {
        // Builds a new list and leaves dataList untouched; header Strings are dropped, so filtered
        // results are never grouped.
        filteredList = new ArrayList();
        for (Object data : dataList)
        {
            Entity entity;
            if (data instanceof Entity)
            {
                entity = (Entity) data;
                // Case-insensitive substring match, e.g. filter "Cust" keeps "customers" and
                // "old_customer".
                if (entity.getName().toLowerCase().indexOf(filter.toLowerCase()) >= 0)
                {
                    filteredList.add(entity);
                }
            }
        }
    }

    public void clearFilter()
    {
        // Restores the full list, headers included, by sharing the dataList reference rather than
        // copying it.
        filteredList = dataList;
    }
}
