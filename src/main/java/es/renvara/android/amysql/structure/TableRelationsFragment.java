package es.renvara.android.amysql.structure;

import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.DatabaseRelation;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.view.ColumnsLayout;

public class TableRelationsFragment extends AbstractTableDataFragment
{
	private int selectedPosition;

	public TableRelationsFragment()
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
		// nueva relacion
		DatabaseRelation newRelation = new DatabaseRelation();
		table.getRelationList().add(newRelation);
		Intent intent = new Intent(getActivity(), EditRelationActivity.class);
		intent.putExtra("position", this.table.getRelationList().size() - 1);
		startActivity(intent);
	}

	/**
	 * Crea las filas de las relaciones de la tabla.
	 * 
	 * @param table Objeto del modelo con la definicion de la tabla.
	 */
	protected void createColumnViews(Table table)
	{
		if (this.dataContainer == null)
		{
			Log.e("ProSQL", "TableRelationsFragment::createColumnViews() container must not be null");
			return;
		}
		if (table == null)
		{
			Log.e("ProSQL", "TableRelationsFragment::createColumnViews() table must not be null");
			return;
		}

		// borro las columnas antiguas
		this.dataContainer.removeAllViews();

		int ctr = 0;
		for (DatabaseRelation databaseRelation : table.getRelationList())
		{
			// cargo la vista del fichero de definicion
			View v = getActivity().getLayoutInflater().inflate(R.layout.element_column_definition, null);
			this.setDataColumn((ColumnsLayout) v, databaseRelation, ctr);
			// se lo añado al contenedor
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0);

			this.dataContainer.addView(v, params);

			this.insertDivider(this.dataContainer);

			ctr++;
		}

		this.createAddButton(R.string.add_relation);
	}

	/**
	 * Añade una relacion al contenedor
	 * 
	 * @param row Contenedor de la fila.
	 * @param databaseRelation Objeto con la informacion de la relacion.
	 * @param rowIndex Posicion en el contenedor.
	 */
	protected final void setDataColumn(ColumnsLayout row, DatabaseRelation databaseRelation, final int rowIndex)
	{
		TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
		textViewName.setText(databaseRelation.getFkColumnName());
		TextView textViewType = (TextView) row.findViewById(R.id.textViewType);
		textViewType.setText(databaseRelation.getPkTableName() + "." + databaseRelation.getPkColumnName());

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
		imageView.setTag(databaseRelation);

		row.setDeleted(databaseRelation.isMarkForDelete());
		row.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedPosition = rowIndex;
				Intent intent = new Intent(getActivity(), EditRelationActivity.class);
				intent.putExtra("position", rowIndex);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		DatabaseRelation databaseRelation = (DatabaseRelation) v.getTag();
		if (databaseRelation != null)
		{
			if (databaseRelation.isMarkForDelete() == true)
			{
				menu.removeItem(R.id.item_delete);
			}
			else
			{
				menu.removeItem(R.id.item_cancel_delete);
			}
		}
	}

	/**
	 * Accion para marcar o desmarcar una relacion para borrado.<br>
	 * Esta accion no la ejecuta directamente sobre la base de datos, solo la marca.
	 * 
	 * @param position Posicion de la relacion a borrar.
	 */
	protected void onClickDelete(int position)
	{
		DatabaseRelation databaseRelation = this.table.getRelationList().get(position);
		if (databaseRelation.isMarkForDelete() == false)
		{
			databaseRelation.setMarkForDelete(true);
		}
		else
		{
			databaseRelation.setMarkForDelete(false);
		}
		this.refresh();
	}
}
