package es.renvara.android.amysql.structure;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.view.ColumnsLayout;

public class TableColumnsFragment extends AbstractTableDataFragment
{
	private int selectedPosition;

	public TableColumnsFragment()
	{
		// Empty constructor required for fragment subclasses
	}

	@Override
	protected void init()
	{
		this.createColumnViews(this.table);
	}

	@Override
	public void refresh()
	{
		this.createColumnViews(this.table);
	}

	@Override
	protected void onButtonAddPressed()
	{
		// nueva columna
		ColumnInfo newColumnInfo = new ColumnInfo();
		table.getColumnList().add(newColumnInfo);
		Log.d("ProSQL", "TableColumnsFragment::onButtonAddPressed() added column to " + this.table);
		Intent intent = new Intent(getActivity(), EditColumnActivity.class);
		intent.putExtra("position", this.table.getColumnList().size() - 1);
		startActivity(intent);
	}

	/**
	 * Crea las columnas de la estructura de base de datos.
	 * 
	 * @param table Objeto del modelo con la definicion de la tabla.
	 */
	protected void createColumnViews(Table table)
	{
		if (this.dataContainer == null)
		{
			Log.e("ProSQL", "TableColumnsFragment::createColumnViews() container must not be null");
			return;
		}
		if (table == null)
		{
			Log.e("ProSQL", "TableColumnsFragment::createColumnViews() table must not be null");
			return;
		}

		// borro las columnas antiguas
		this.dataContainer.removeAllViews();

		int ctr = 0;
		for (ColumnInfo colInfo : table.getColumnList())
		{
			// cargo la vista del fichero de definicion
			View v = getActivity().getLayoutInflater().inflate(R.layout.element_column_definition, null);
			this.setDataColumn((ColumnsLayout) v, colInfo, ctr);
			// se lo añado al contenedor
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0);

			this.dataContainer.addView(v, params);

			this.insertDivider(this.dataContainer);

			ctr++;
		}

		this.createAddButton(R.string.add_column);
	}

	/**
	 * Añade una columna al contenedor
	 * 
	 * @param row Contenedor de la fila.
	 * @param colInfo Objeto con la informacion de la columna.
	 * @param rowIndex Posicion en el contenedor.
	 */
	protected final void setDataColumn(ColumnsLayout row, ColumnInfo colInfo, final int rowIndex)
	{
		TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
		TextView textViewType = (TextView) row.findViewById(R.id.textViewType);
		textViewName.setText(colInfo.getColumnName());
		row.setDeleted(colInfo.isMarkForDelete());
		if (colInfo.isPrimaryKey())
		{
			textViewName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			textViewName.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			textViewName.setPaintFlags(0);
			textViewName.setTypeface(null, Typeface.NORMAL);
		}
		textViewType.setText("" + colInfo.getFullTypeName());

		ImageView imageView = (ImageView) row.findViewById(R.id.buttonMore);
		registerForContextMenu(imageView);
		imageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickDelete(rowIndex);
			}
		});
		imageView.setTag(colInfo);
		row.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedPosition = rowIndex;
				Intent intent = new Intent(getActivity(), EditColumnActivity.class);
				intent.putExtra("position", rowIndex);
				startActivity(intent);
			}
		});
	}

	/**
	 * Accion para marcar o desmarcar una columna para borrado.<br>
	 * Esta accion no la ejecuta directamente sobre la base de datos, solo la marca.
	 * 
	 * @param position Posicion de la columna a borrar.
	 */
	protected void onClickDelete(int position)
	{
		ColumnInfo columnInfo = this.table.getColumnInfo(position);
		if (columnInfo.isMarkForDelete() == false)
		{
			columnInfo.setMarkForDelete(true);
		}
		else
		{
			columnInfo.setMarkForDelete(false);
		}
		this.refresh();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		ColumnInfo colInfo = (ColumnInfo) v.getTag();
		if (colInfo != null)
		{
			if (colInfo.isMarkForDelete() == true)
			{
				menu.removeItem(R.id.item_delete);
			}
			else
			{
				menu.removeItem(R.id.item_cancel_delete);
			}
		}
	}

}
