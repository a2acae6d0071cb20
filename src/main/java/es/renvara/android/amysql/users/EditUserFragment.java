/*
 * Edits the name, host and password of the user being edited, taken from the connection manager's
 * edit entity. onCreateView fills name and host, leaves the password empty, and wires text
 * watching, a password generator and a show-password checkbox. Any text change marks the host
 * activity dirty. mapDataFromUi writes the three fields back and turns an empty password into
 * null.
 */
package es.renvara.android.amysql.users;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;

import java.security.SecureRandom;
import java.util.Random;

public class EditUserFragment extends AbstractEditFragment implements TextWatcher, View.OnClickListener {

	static final String PASSWORD_CHARS = "0123456789!abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVW!#@";
	/**
	 * A single SecureRandom shared by all instances supplies the generated password characters.
	 */
	static Random rnd = new SecureRandom();

	private EditText editName;
	private EditText editHost;
	private EditText editPassword;
	private Button buttonGenerate;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("ProSQL", "EditUserFragment:onCreateView()");
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_edit_user, container, false);
		PrivilegeEntity privilegeEntity = getProSqlActivity().getConnectionManager().getEditPrivilegeEntity();

		// On a non-UserPrivilege entity the activity is finished, yet the inflated view is still
		// returned and the field references stay unset.
		if (!(privilegeEntity instanceof UserPrivilege)) {
			getActivity().finish();
		} else {
			UserPrivilege userPrivilege = (UserPrivilege) privilegeEntity;
			this.editName = ((EditText) v.findViewById(R.id.editUser));
			// Name and host are filled before their watchers are added, so loading them does not
			// mark data dirty.
			editName.setText(userPrivilege.getUser());

			this.editName.addTextChangedListener(this);

			this.editHost = (EditText) v.findViewById(R.id.editHost);
			this.editHost.setText(userPrivilege.getHost());
			this.editHost.addTextChangedListener(this);

			// The password field starts empty; no stored password is put into it.
			this.editPassword = (EditText) v.findViewById(R.id.editPassword);
			this.editPassword.addTextChangedListener(this);

			this.buttonGenerate = (Button) v.findViewById(R.id.buttonGenerate);
			this.buttonGenerate.setOnClickListener(this);
			
			final CheckBox checkBoxShowAndHide = (CheckBox) v.findViewById(R.id.checkBoxShow);
			checkBoxShowAndHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// A visible-password input type with a null transformation shows the
						// characters as typed; the other branch restores masking.
						editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						editPassword.setTransformationMethod(null);
					}else{
						editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						editPassword.setTransformationMethod(new PasswordTransformationMethod());
					}
				}
			});
			
			getActivity().getActionBar().setSubtitle(userPrivilege.getName());
		}

		return v;
	}

	@Override
	public void onEntityChanged(Entity entity) {
	}

	@Override
	public void reload() {
	}

	@Override
	protected void mapDataFromUi() {
		PrivilegeEntity privilegeEntity = getProSqlActivity().getConnectionManager().getEditPrivilegeEntity();
		// The cast relies on onCreateView having found a UserPrivilege.
		UserPrivilege userPrivilege = (UserPrivilege) privilegeEntity;
		userPrivilege.setUser(this.editName.getText().toString());
		userPrivilege.setHost(this.editHost.getText().toString());
		String password = this.editPassword.getText().toString();
		// Example: an empty field gives setPassword(null), while "abc" gives setPassword("abc").
		if (password != null && password.length() > 0) {
			userPrivilege.setPassword(password);
		} else {
			userPrivilege.setPassword(null);
		}

	}

	@Override
	protected void update() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Fires for edits in any of the three fields, and also when onClick puts a generated password
	 * into the field, so generating a password marks data dirty too.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		((AbstractEditPrivilegesActivity) getActivity()).setDataDirty(true);
	}

	@Override
	public void onClick(View v) {
		// Only buttonGenerate is registered with this listener, so each click replaces the
		// password with 12 new characters.
		editPassword.setText(randomString(12));
	}

	/**
	 * Each of the len positions takes the character at an index drawn uniformly from 0 to
	 * PASSWORD_CHARS.length() - 1, so characters may repeat. Example: len 12 gives a 12-character
	 * string.
	 */
	private String randomString( int len ){
	   StringBuilder sb = new StringBuilder( len );
	   for( int i = 0; i < len; i++ ) 
	      sb.append( PASSWORD_CHARS.charAt( rnd.nextInt(PASSWORD_CHARS.length()) ) );
	   return sb.toString();
	}
	
}
