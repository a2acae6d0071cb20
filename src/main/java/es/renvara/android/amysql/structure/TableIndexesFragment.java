package es.renvara.android.amysql.structure;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.DatabaseIndex;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.view.ColumnsLayout;

import java.util.ArrayList;

public class TableIndexesFragment extends AbstractTableDataFragment
{
	private String selectedIndex;

	public TableIndexesFragment()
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
		// nuevo indice
		DatabaseIndex databaseIndex = new DatabaseIndex();
		table.getIndexList().add(databaseIndex);
		Log.d("ProSQL", "TableIndexFragment::onButtonAddPressed() added index to " + this.table);

		Intent intent = new Intent(getActivity(), EditIndexActivity.class);
		intent.putExtra("index_position", this.table.getIndexList().size() - 1);
		startActivity(intent);
	}

	/**
	 * Crea las filas de los indices de la tabla.
	 * 
	 * @param table Objeto del modelo con la definicion de la tabla.
	 */
	protected void createColumnViews(Table table)
	{
		if (this.dataContainer == null)
		{
			Log.e("ProSQL", "TableIndexesFragment::createColumnViews() container must not be null");
			return;
		}
		if (table == null)
		{
			Log.e("ProSQL", "TableIndexesFragment::createColumnViews() table must not be null");
			return;
		}

		// borro las columnas antiguas
		this.dataContainer.removeAllViews();

		int indexCounter = 0;
		for (DatabaseIndex index : table.getIndexList())
		{
			Log.d("ProSQL", "TableIndexesFragment::createColumnViews() index [" + index.getName() + "] ");
			ArrayList<String> columns = index.getColumnNameList();

			// si puedo dibujar la lista de columnas al lado muestro todo seguido...
			if (this.getProSqlActivity().checkScreenSize(6.0) == true)
			{
				String columnName = Joiner.on(", ").join(columns);

				// cargo la vista del fichero de definicion
				View v = getActivity().getLayoutInflater().inflate(R.layout.element_index_definition, null);
				this.setDataColumn((ColumnsLayout) v, index, columnName, indexCounter, 0);
				// se lo añado al contenedor
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 10, 0, 0);

				this.dataContainer.addView(v, params);
			}
			// si no hay pantalla muestro en cada linea una columna
			else
			{
				int columnCtr = 0;
				for (String columnName : columns)
				{
					// cargo la vista del fichero de definicion
					View v = getActivity().getLayoutInflater().inflate(R.layout.element_index_definition, null);
					this.setDataColumn((ColumnsLayout) v, index, columnName, indexCounter, columnCtr);
					// se lo añado al contenedor
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 10, 0, 0);

					this.dataContainer.addView(v, params);
					columnCtr++;
				}
				this.insertDivider(this.dataContainer);
			}
			indexCounter++;
		}
		createAddButton(R.string.add_index);
	}

	/**
	 * Añade una fila de indice al contenedor
	 * 
	 * @param row Contenedor de la fila.
	 * @param databaseIndex Objeto con la informacion del indice.
	 * @param name Texto a mostrar.
	 * @param indexCounter Posicion del indice en la tabla.
	 * @param rowIndex Posicion de la fila dentro del indice.
	 */
	protected final void setDataColumn(ColumnsLayout row, DatabaseIndex databaseIndex, String name, final int indexCounter, final int rowIndex)
	{
		Log.d("ProSQL", "TableIndexesFragment::setDataColumn() rowIndex [" + rowIndex + "] ");
		TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
		TextView textViewType = (TextView) row.findViewById(R.id.textViewType);
		TextView textViewColumn = (TextView) row.findViewById(R.id.textViewColumn);
		ImageView imageView = (ImageView) row.findViewById(R.id.buttonMore);
		textViewColumn.setText(name);
		// si es la primera linea rellenamos los datos que corresponden al indice...
		if (rowIndex == 0)
		{
			textViewName.setText(databaseIndex.getName());
			textViewType.setText(databaseIndex.getTypeName().toUpperCase());
			row.setDeleted(databaseIndex.isMarkedForDelete());

			registerForContextMenu(imageView);
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClickDelete(indexCounter);
				}
			});

			row.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), EditIndexActivity.class);
					intent.putExtra("index_position", indexCounter);
					startActivity(intent);
				}
			});
		}
		else
		{
			imageView.setVisibility(View.INVISIBLE);
			textViewType.setVisibility(View.INVISIBLE);
			textViewName.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Accion para marcar o desmarcar un indice para borrado.<br>
	 * Esta accion no la ejecuta directamente sobre la base de datos, solo la marca.
	 * 
	 * @param position Posicion del indice a borrar.
	 */
	protected void onClickDelete(int position)
	{
		DatabaseIndex databaseIndex = table.getIndexList().get(position);
		if (databaseIndex.isMarkedForDelete() == false)
		{
			databaseIndex.setMarkedForDelete(true);
		}
		else
		{
			databaseIndex.setMarkedForDelete(false);
		}
		this.refresh();
	}
}
