/*
 * Adapter over a list of strings that serves both list and spinner widgets. Row views are inflated
 * from element_entity or element_entity_header. setDataEntity and setDataHeader fill a row through
 * child views stored as view tags under R.id.labelName and R.id.imageType. getView hands back the
 * view it is given. Drop-down rows reuse the same getView path. Data-set observers are accepted
 * and ignored.
 */
package es.renvara.android.amysql.structure;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;

import java.util.ArrayList;

public class ArrayWithContextMenuListAdapter implements ListAdapter, SpinnerAdapter {

    /**
     * These two constants are the values getItemViewType can return, matching getViewTypeCount of
     * 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ENTITY = 1;

    protected ArrayList<String> dataList;

    private LayoutInflater inflater;

    private final Typeface font;
    /**
     * Holds the position given to setSelected. It starts at -1, meaning no position has been set.
     */
    private int selected = -1;

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    protected View createEntityView() {
        // Inflates without a parent, so layout params come from the list when the row is attached.
        return inflater.inflate(R.layout.element_entity, null);
    }

    protected View createHeaderView() {
        return inflater.inflate(R.layout.element_entity_header, null);
    }

    @Override
    public final int getCount() {
        int count;

        // A null list counts as zero rows instead of throwing. getItem does not have this guard.
        if (dataList == null) {
            Log.i("ProSQL", "EntityListAdapter::getCount() dataList is null");
            count = 0;
        }
        else {
            count = dataList.size();
        }

        return count;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public final Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the row position, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = getItem(position);
        // Any String item is classified as TYPE_HEADER. With the String list held here, every row
        // gets that type.
        return (item instanceof String) ? TYPE_HEADER : TYPE_ENTITY;
    }

    @Override
    public final View getView(int rowIndex, View view, ViewGroup parent) {

        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) { }

    /**
     * Fills an entity row from child views cached as tags on the row view. A missing tag skips
     * that part. Entity type "VIEW" shows the view icon and "SP" shows the procedure icon. Any
     * other non-null type shows the table icon, and a null type leaves the image as it was.
     */
    protected void setDataEntity(View view, Entity entity) {
        TextView textName = (TextView) view.getTag(R.id.labelName);
        String text = entity.getName();

        if (textName != null) {
            textName.setText(text);
        }

        ImageView typeImage = (ImageView) view.getTag(R.id.imageType);

        if ((typeImage != null) && (entity.getEntityType() != null)) {
            if (entity.getEntityType().equals("VIEW")) {
                typeImage.setImageResource(R.drawable.view);
            }
            else if (entity.getEntityType().equals("SP")) {
                typeImage.setImageResource(R.drawable.procedure);
            }
            else {
                typeImage.setImageResource(R.drawable.table);
            }
        }
    }

    /**
     * Takes the header text from dataList at rowIndex and writes it into the label cached under
     * the R.id.labelName tag.
     */
    protected void setDataHeader(View view, int rowIndex) {
        TextView textName = (TextView) view.getTag(R.id.labelName);
        String text = (String) getItem(rowIndex);

        if (textName != null) {
            textName.setText(text);
        }
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSelected(int position) {
        selected = position;
    }

    public ArrayWithContextMenuListAdapter(LayoutInflater inflater, Typeface font, ArrayList<String> dataList) {
        this.inflater = inflater;
        this.font = font;
        this.dataList = dataList;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) { }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
