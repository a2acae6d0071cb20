package es.renvara.android.amysql.structure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Table;

import java.util.ArrayList;

public class TableInfoDialogFragment extends DialogFragment
{
	private ArrayList<String> engineArray;

	// constructor vacio
	public TableInfoDialogFragment()
	{

	}

	/**
	 * Método de obtención de una instancia: - El argumento lo incluimos en un Bundle e invocamos setArguments(). - Recomendado
	 * por la documentación oficial para no romper la inversión de control. - Usado al rotar la Activity o al ser finalizada y
	 * recreada por el sistema.
	 */
	public static TableInfoDialogFragment newInstance()
	{
		TableInfoDialogFragment frag = new TableInfoDialogFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		// Get the layout inflater
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		final View dv = inflater.inflate(R.layout.dialog_table_name, null);
		final EditText tableName = (EditText) dv.findViewById(R.id.editTableName);
		final Spinner spinnerEngine = (Spinner) dv.findViewById(R.id.spinnerEngine);
		final Spinner spinnerCollation = (Spinner) dv.findViewById(R.id.spinnerCollation);
		// establezco el array para motores
		this.engineArray = new ArrayList<String>();
		this.engineArray.add("InnoDB");
		this.engineArray.add("MyISAM");
		this.engineArray.add("Memory");
		this.engineArray.add("Archive");

		spinnerEngine.setAdapter(new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1,
				this.engineArray));
		// establezco el array de collation...
		try
		{
			spinnerCollation.setAdapter(new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1,
					ProSqlActivity.getConnectionManager().getCollationList()));
		}
		catch (DatabaseException e)
		{
			Log.e("ProSQL", "TableInfoDialogFragment::onCreateDialog()", e);
		}
		// si hay una tabla en edicion en el gestor de conexiones es que estoy editando...
		Table editTable = ProSqlActivity.getConnectionManager().getEditTable();
		if (editTable == null)
		{
			builder.setTitle(R.string.create_table);

			// obtengo la collation por defecto...
			spinnerCollation.setSelection(this.getCollationArrayPosition(ProSqlActivity.getConnectionManager()
					.getDefaultCollation()));
		}
		else
		{
			String title = this.getResources().getString(R.string.table);
			title += " " + editTable.getName();

			builder.setTitle(title);

			tableName.setText(editTable.getName());
			spinnerEngine.setSelection(this.getEngineArrayPosition(editTable.getEngine()));
			spinnerCollation.setSelection(this.getCollationArrayPosition(editTable.getCollation()));
		}

		// dejo el espacio para el dialogo
		builder.setView(dv);
		builder.setPositiveButton(editTable == null ? R.string.create : R.string.save, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// la accion se asigna en onStart para poder validar sin cerrar el dialogo
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// hemos abortado la edicion...
				TableInfoDialogFragment.this.dismiss();
				// comunicar al activity padre
				((TableInfoDialogListener) getActivity()).onClickAbort();
			}
		});
		return builder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// revalidar cuando vaya a aceptar pero sin cerrar porque me interesa no cerrar para poder corregir
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null)
		{
			Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (TableInfoDialogFragment.this.validateFormData(getDialog()) == true)
					{
						TableInfoDialogFragment.this.mapFormData(getDialog());
						TableInfoDialogFragment.this.dismiss();
						// comunicar al activity padre
						((TableInfoDialogListener) getActivity()).onClickOk();
					}
					else
					{
						Toast.makeText(TableInfoDialogFragment.this.getActivity(), R.string.error_name_required,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	}

	/**
	 * revalida el formulario antes de guardarlo
	 * 
	 * @param dialog Dialogo con el formulario.
	 * @return true si la validacion es correcta.
	 */
	protected boolean validateFormData(DialogInterface dialog)
	{
		// el nombre de la tabla es obligatorio
		EditText editTableName = (EditText) ((AlertDialog) dialog).findViewById(R.id.editTableName);
		if (editTableName.getText() == null || editTableName.getText().length() == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Mapea los datos del formulario en el objeto que se esta editando
	 * 
	 * @param dialog Dialogo con el formulario.
	 */
	protected void mapFormData(DialogInterface dialog)
	{
		Table editTable = ProSqlActivity.getConnectionManager().getEditTable();
		EditText editTableName = (EditText) ((AlertDialog) dialog).findViewById(R.id.editTableName);
		Spinner spinnerCollation = (Spinner) ((AlertDialog) dialog).findViewById(R.id.spinnerCollation);
		Spinner spinnerEngine = (Spinner) ((AlertDialog) dialog).findViewById(R.id.spinnerEngine);
		if (editTable == null)
		{
			editTable = new Table(editTableName.getText().toString());
			editTable.setCreated(false);
			ProSqlActivity.getConnectionManager().setEditTable(editTable);
		}
		editTable.setName(editTableName.getText().toString());
		editTable.setEngine(spinnerEngine.getSelectedItem().toString());
		// si la lista de collations no se pudo cargar no hay ninguna elegida: se queda la de la tabla
		if (spinnerCollation.getSelectedItem() != null)
		{
			editTable.setCollation(spinnerCollation.getSelectedItem().toString());
		}

	}

	/**
	 * Obtiene la posición del array del tipo de motor indicado.
	 * 
	 * @param value Nombre del motor a buscar.
	 * @return Posicion en el array, 0 si no se encuentra.
	 */
	protected int getEngineArrayPosition(String value)
	{
		Log.d("ProSQL", "TableInfoDialogFragment::getEngineArrayPosition() searching attribute [" + value + "]");
		if (value != null)
		{
			int index = 0;
			for (String engine : this.engineArray)
			{
				if (engine.equalsIgnoreCase(value))
				{
					return index;
				}
				index++;
			}
			return 0;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Obtiene la posicion de la collation indicada en el array
	 * 
	 * @param value Nombre de la collation a buscar.
	 * @return Posicion en el array.
	 */
	protected int getCollationArrayPosition(String value)
	{
		if (value != null && value.length() != 0)
		{
			try
			{
				ArrayList<String> collationList = ProSqlActivity.getConnectionManager().getCollationList();
				return collationList.indexOf(value);
			}
			catch (DatabaseException exception)
			{
				Log.e("ProSQL", "TableInfoDialogFragment::getCollationArrayPosition()", exception);
			}
			Log.d("ProSQL", "TableInfoDialogFragment::getCollationArrayPosition() not found");
		}
		else
		{
			Log.d("ProSQL", "TableInfoDialogFragment::getCollationArrayPosition() no value");
		}
		return 0;
	}

	public interface TableInfoDialogListener
	{
		void onClickOk();

		void onClickAbort();
	}
}
