/*
 * Edits one database connection in a form. onCreate takes the entry at the intent's "index" extra
 * from ConfigurationManager, or a new DatabaseConfig, wires the views and copies the conf into
 * them through mapFromConf. Text edits and color-tag taps raise hasBeenChanged, which makes the
 * back key ask before leaving. Save and Test both run validateInput first, then mapToConf copies
 * the fields into the same conf object. Save stores it, requests a backup and finishes; Test
 * starts a TestConnectionTask, after first asking for any passwords the conf still needs.
 */
package es.renvara.android.amysql.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.common.io.Files;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.dialog.FormatErrorDialogFragment;
import es.renvara.android.amysql.task.TestConnectionTask;
import es.renvara.android.amysql.util.FileDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EditConnectionActivity extends ProSqlActivity
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
  TextWatcher, AdapterView.OnItemSelectedListener, FormatErrorDialogFragment.FormatErrorDialogListener,
  AskForPasswordDialog.PasswordDialogListener
{
  /**
   * Set in onCreate and not null after that; mapToConf writes into this same object, which saving
   * and the connection test then use.
   */
  private DatabaseConfig            conf;
  private ConfigurationManager      configurationManager;

  private EditText                  editName;
  private EditText                  editHost;
  private EditText                  editPort;
  private EditText                  editUser;
  private EditText                  editPassword;
  private EditText                  editDatabase;

  private EditText                  editSshHost;
  private EditText                  editSshUser;
  private EditText                  editSshPassword;
  private EditText                  editSshPort;
  private EditText                  privateKeyPath;

  private CheckBox                  checkBoxSsh;
  private Button                    buttonBrowse;
  private Button                    buttonClear;

  private Spinner                   spinnerDbmSelect;

  /**
   * Index 0 to 4 of the chosen swatch, colorTag1 through colorTag5; mapToConf stores it in conf.
   */
  private int                       choosenColorTag;

  private View                      colorTag1;
  private View                      colorTag2;
  private View                      colorTag3;
  private View                      colorTag4;
  private View                      colorTag5;

  /**
   * Not null while a connection test runs and used to refuse a second one; it is cleared when the
   * task finishes, fails or its dialog is canceled.
   */
  private TestConnectionTask        testingTask;

  private DatabaseTypeSpinnerAdapter databaseTypeAdapter;

  /**
   * Raised by any text change or swatch tap and cleared at the end of mapFromConf; it decides
   * whether back shows the leave dialog.
   */
  private boolean                   hasBeenChanged = false;

  /**
   * Draws a 4dp gray stroke on the given swatch and a zero-width stroke on the others, so only
   * that one shows a ring; null clears every ring. The swatch backgrounds must be
   * GradientDrawables or the casts throw. Example: at a display density of 2, 4dp becomes 8
   * pixels.
   */
  protected final void activateColorTag(View activeColor) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);
    GradientDrawable shape1 = (GradientDrawable) colorTag1.getBackground();
    GradientDrawable shape2 = (GradientDrawable) colorTag2.getBackground();
    GradientDrawable shape3 = (GradientDrawable) colorTag3.getBackground();
    GradientDrawable shape4 = (GradientDrawable) colorTag4.getBackground();
    GradientDrawable shape5 = (GradientDrawable) colorTag5.getBackground();

    shape1.setStroke(activeColor == colorTag1 ? pixel : 0, 0xFFCECECE);
    shape2.setStroke(activeColor == colorTag2 ? pixel : 0, 0xFFCECECE);
    shape3.setStroke(activeColor == colorTag3 ? pixel : 0, 0xFFCECECE);
    shape4.setStroke(activeColor == colorTag4 ? pixel : 0, 0xFFCECECE);
    shape5.setStroke(activeColor == colorTag5 ? pixel : 0, 0xFFCECECE);
    // invalidate makes each swatch redraw, so the new strokes show at once.
    colorTag1.invalidate();
    colorTag2.invalidate();
    colorTag3.invalidate();
    colorTag4.invalidate();
    colorTag5.invalidate();
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Clears all swatch rings before finishing; back, the leave dialog and save all end here.
   */
  protected final void close() {
    activateColorTag(null);
    finish();
  }

  /**
   * Called with the SSH checkbox state, both from mapFromConf and each time the box is toggled.
   */
  protected final void enableSshFields(boolean enabled) {
    editSshHost.setEnabled(enabled);
    editSshUser.setEnabled(enabled);
    editSshPassword.setEnabled(enabled);
  }

  /**
   * Copies conf into the form. A port of zero or less leaves the port field empty so its hint
   * shows, while an SSH port of zero or less shows 22. Example: port 5433 shows "5433", port 0
   * shows nothing.
   */
  protected final void mapFromConf() {
    if (conf == null) {
      Log.e("ProSQL", "EditConnectionActivity::mapFromConf() conf id NULL");
      return;
    }

    editName.setText(conf.getConnectionName());
    editHost.setText(conf.getHost());
    editUser.setText(conf.getUser());
    editPassword.setText(conf.getPassword());

    if (conf.getPort() > 0) {
      editPort.setText("" + conf.getPort());
    }

    editDatabase.setText(conf.getDatabase());

    // SSH Group
    editSshHost.setText(conf.getSshHost());
    editSshUser.setText(conf.getSshUser());
    editSshPassword.setText(conf.getSshPassword());

    if (conf.getSshPort() > 0) {
      editSshPort.setText("" + conf.getSshPort());
    } else {
      editSshPort.setText("22");
    }
    privateKeyPath.setText(conf.getPrivateKeyPath());

    checkBoxSsh.setChecked(conf.isUseSsh());
    enableSshFields(conf.isUseSsh());

    // The spinner position is the DatabaseType's ordinal, so this relies on the adapter listing
    // types in enum order; mapToConf turns the position back into a type through the adapter.
    spinnerDbmSelect.setSelection(conf.getDatabaseType().ordinal());
    editPort.setHint("" + conf.getDatabaseType().getDefaultPort());

    // Reset last because the setText calls above fire onTextChanged: setupSsh attaches the
    // watchers before mapFromConf runs.
    hasBeenChanged = false;

    // The clear button is only switched on here, when a key path is stored.
    if (conf.getPrivateKeyPath() != null && !conf.getPrivateKeyPath().equals("")) {
      buttonClear.setEnabled(true);
    }
  }

  /**
   * Writes every form field back into conf. Empty port text stores 0 and empty SSH port text
   * stores 22. Port text that fails to parse is only logged, so conf keeps its earlier port.
   */
  protected final void mapToConf() {

    conf.setConnectionName(editName.getText().toString());
    conf.setHost(editHost.getText().toString());
    conf.setUser(editUser.getText().toString());
    conf.setPassword(editPassword.getText().toString());

    String portText = editPort.getText().toString();
    if (portText == null || portText.equals("")) {
      conf.setPort(0);
    }
    else {
      try {
        conf.setPort(Integer.parseInt(portText));
      } catch(Exception e) {
        Log.d ("ProSQL", "exception", e);
      }
    }

    conf.setDatabase(editDatabase.getText().toString());

    conf.setSshHost(editSshHost.getText().toString());
    conf.setSshUser(editSshUser.getText().toString());
    conf.setSshPassword(editSshPassword.getText().toString());

    conf.setUseSsh(checkBoxSsh.isChecked());
    conf.setColorTag(choosenColorTag);


    portText = editSshPort.getText().toString();
    if (portText == null || portText.equals("")) {
      conf.setSshPort(22);
    } else {
      try {
        conf.setSshPort(Integer.parseInt(portText));
      } catch (Exception e) {
        Log.d("ProSQL", "exception", e);
      }
    }

    conf.setPrivateKeyPath(privateKeyPath.getText().toString());
    // The adapter turns the spinner position back into a type, the reverse of the ordinal used in
    // mapFromConf.
    conf.setDatabaseType(databaseTypeAdapter.getSelectedDatabaseType(spinnerDbmSelect.getSelectedItemPosition()));
  }

  /**
   * Receives the key file chosen through openFileBrowser. Request 1 is the system picker; request
   * 2 is the in-app FileDialog, which returns its path in the RESULT_PATH extra. Either way the
   * path goes into the key field and enables the clear button.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("ProSQL", "EditConnectionActivity::onActivityResult() code=" + resultCode + " request=" + requestCode);
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      String path = data.getDataString();
      if(path.startsWith("file://")) {
        path = path.substring(7);
      }
      else if (path.startsWith("content://")) {
        // a picked document is no file: the tunnel reads a copy of the key in the app's files
        File key = new File(getFilesDir(), "key" + path.hashCode());
        try {
          InputStream in = getContentResolver().openInputStream(data.getData());
          Files.asByteSink(key).writeFrom(in);
          in.close();
          path = key.getAbsolutePath();
        } catch (IOException e) {
          Log.e("ProSQL", "EditConnectionActivity::onActivityResult()", e);
        }
      }

      privateKeyPath.setText(path);
      buttonClear.setEnabled(true);
    }
    else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
      String path = data.getStringExtra("RESULT_PATH");
      File file = new File (path);
      privateKeyPath.setText(path);
      buttonClear.setEnabled(true);
    }
  }

  /**
   * Unsaved edits ask first through showLeaveDialog; otherwise the form closes straight away.
   */
  @Override
  public void onBackPressed() {
    if (hasBeenChanged) {
      showLeaveDialog ();
    } else {
      close();
    }
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean useSsh) {
    enableSshFields(useSsh);
  }

  /**
   * Each swatch sets its index 0 to 4, marks the form changed and moves the ring. Browse opens the
   * key picker. Clear empties the key path and disables itself; emptying the path fires its text
   * watcher, which also marks the form changed.
   */
  @Override
  public final void onClick(View v) {
    if (v == colorTag1) {
      choosenColorTag = 0;
      hasBeenChanged = true;
      activateColorTag(v);
    }
    else if (v == colorTag2){
      choosenColorTag = 1;
      hasBeenChanged = true;
      activateColorTag(v);
    }
    else if (v == colorTag3){
      choosenColorTag = 2;
      hasBeenChanged = true;
      activateColorTag(v);
    }
    else if (v == colorTag4){
      choosenColorTag = 3;
      hasBeenChanged = true;
      activateColorTag(v);
    }
    else if (v == colorTag5){
      choosenColorTag = 4;
      hasBeenChanged = true;
      activateColorTag(v);
    }
    else if (v == buttonBrowse) {
      openFileBrowser();
    }
    else if (v == buttonClear) {
      privateKeyPath.setText("");
      buttonClear.setEnabled(false);
    }

  }

  /**
   * Validation errors go to FormatErrorDialogFragment as string resource ids, and nothing is
   * saved. Otherwise the form goes into conf, ConfigurationManager stores it, a backup is
   * requested and the screen closes. hasBeenChanged plays no part here, so saving writes even when
   * nothing was edited.
   */
  protected final void onClickSave() {

    ArrayList<Integer> errorList = new ArrayList<Integer>();
    validateInput(errorList);
    if (errorList.size() > 0) {
      StringBuffer bf = new StringBuffer();
      for (Integer errorId : errorList) {
        bf.append(getResources().getString(errorId));
        bf.append("\n");
      }
      FormatErrorDialogFragment dialog = FormatErrorDialogFragment.newInstance(errorList, false);
      dialog.show(getSupportFragmentManager(), "dialog");
    }
    else {
      mapToConf();
      configurationManager.save(conf);
      activateColorTag(null);

      requestBackup();
      close();
    }
  }

  /**
   * Validates like save, then copies the form into conf without storing it, so the test uses what
   * is on screen. While a test is running it only logs. When conf still needs a database password,
   * SSH password or passphrase, AskForPasswordDialog collects them and onPasswordDialogOk starts
   * the test; otherwise the test starts here.
   */
  protected final void onClickTest() {
    ArrayList<Integer> errorList = new ArrayList<Integer>();
    validateInput(errorList);
    if (errorList.size() > 0) {
      StringBuffer bf = new StringBuffer();
      for (Integer errorId : errorList) {
        bf.append(getResources().getString(errorId));
        bf.append("\n");
      }
      FormatErrorDialogFragment dialog = FormatErrorDialogFragment.newInstance(errorList, false);
      dialog.show(getSupportFragmentManager(), "dialog");
    }
    else {
      mapToConf();

      if (testingTask != null) {
        Log.i("ProSQL", "EditConnectionActivity::onClickTest() testing task still running");
      }
      else {

        if (conf.needToEnterPassword()) {
          AskForPasswordDialog dlg = AskForPasswordDialog.newInstance(conf.needEnterPassword(), conf.needEnterSshPassword(), conf.needEnterPassphrase());
          dlg.show(getSupportFragmentManager(), "dialog");
        }
        else {
          openConnection(conf);
          ConnectionManager connectionManager = new ConnectionManager(conf, this);
          testingTask = new TestConnectionTask(connectionManager);
          // Registering this activity as observer routes the outcome to onTaskFinished or
          // onTaskThrowError, and both clear testingTask.
          testingTask.registerTaskObserver(this);
          testingTask.execute();
        }
      }
    }
  }

  /**
   * An index below 0 means a new connection. Order matters: setupBaseConfig finds the fields,
   * setupColors needs choosenColorTag from conf, setupSsh attaches the watchers, and mapFromConf
   * fills the fields last and then resets hasBeenChanged.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    configurationManager = ConfigurationManager.getInstance();

    setContentView(R.layout.activity_connection);

    int index = getIntent().getIntExtra("index", -1);
    if (index >= 0) {
      conf = ConfigurationManager.getInstance().getConnectionList().get(index);
    }

    if (conf == null) {
      conf = new DatabaseConfig();
    }

    setupBaseConfig ();

    if (conf != null) {
      choosenColorTag = conf.getColorTag();
    }

    setupColors(choosenColorTag);
    setupSsh();

    mapFromConf();
  }

  /**
   * Hides the inherited close item if the base menu has one, then adds the edit menu that holds
   * test and done.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuItem mi = menu.findItem(R.id.item_close);
    if(mi != null) {
      mi.setVisible(false);
    }
    getMenuInflater().inflate(R.menu.menu_edit_connection, menu);

    return true;
  }

  /**
   * Cancels a running test with interruption and clears testingTask, so another test can start.
   */
  @Override
  public void onDialogHasBeenCanceled() {
    super.onDialogHasBeenCanceled();
    if (testingTask != null) {
      testingTask.cancel(true);
      testingTask = null;
    }
  }

  /**
   * Keeps the port hint at the default port of the chosen database type.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    editPort.setHint("" + databaseTypeAdapter.getSelectedDatabaseType(position).getDefaultPort());
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    DatabaseConfig.DatabaseType dbType = databaseTypeAdapter.getSelectedDatabaseType(spinnerDbmSelect.getSelectedItemPosition());
    editPort.setHint("" + dbType.getDefaultPort ());
  }

  /**
   * Test and done are handled here; any other item goes to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.item_test:
        onClickTest();
        handled = true;
        break;

      case R.id.item_done:
        onClickSave();
        handled = true;
        break;

    }

    return handled || super.onOptionsItemSelected(item);
  }


  @Override
  public DrawerListAdapter.NavigationItem getNavigationSection() {
    return null;
  }


  /**
   * Stores the entered secrets as temporary values on conf, then starts the test the same way
   * onClickTest does when no password is needed.
   */
  public void onPasswordDialogOk(String password, String sshPassword, String passphrase) {
    conf.setTemporalPassword (password);
    conf.setTemporalSshPassword (sshPassword);
    conf.setTemporalPassphrase(passphrase);

    openConnection(conf);

    ConnectionManager connectionManager = new ConnectionManager(conf, this);
    testingTask = new TestConnectionTask(connectionManager);
    testingTask.registerTaskObserver(this);
    testingTask.execute();
  }

  /**
   * testingTask is cleared whatever the task id, but only a finished test shows the success
   * dialog. A non-null result is a host string that replaces the host field, and that also marks
   * the form changed through the text watcher.
   */
  @Override
  public void onTaskFinished(int which, int parameter, Object data) {
    super.onTaskFinished(which, parameter, data);
    testingTask = null;
    if (which == TestConnectionTask.TASK_ID) {
      if (data != null) {
        editHost.setText((String) data);
      }
      openInfoDialog (R.string.ok, R.string.test_ok);
    }
  }

  /**
   * Any task error clears testingTask and shows the exception in the error dialog.
   */
  @Override
  public void onTaskThrowError(int which, int parameter, Exception e) {
    testingTask = null;
    Log.d("ProSQL", "BaseActivity::onTaskThrowError()");
    openErrorDialog(e, true);
  }

  /**
   * Any change in a watched field marks the form changed, including a setText from mapFromConf.
   */
  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    hasBeenChanged = true;
  }

  protected final void openFileBrowser() {

    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("file/*");
    // NO application installed for handle the browsing
    try {
      startActivityForResult(intent, 1);
    }
    catch(ActivityNotFoundException e){
      Intent intent2 = new Intent(this, FileDialog.class);
      startActivityForResult(intent2, 2);
    }

  }

  /**
   * Looks up the base and SSH text fields and gives the database type spinner its adapter, with
   * this activity as its selection listener.
   */
  protected void setupBaseConfig() {
    editName = (EditText) findViewById(R.id.editName);
    editHost = (EditText) findViewById(R.id.editHost);
    editPort = (EditText) findViewById(R.id.editPort);
    editUser = (EditText) findViewById(R.id.editUser);
    editPassword = (EditText) findViewById(R.id.editPassword);

    editDatabase = (EditText) findViewById(R.id.editDatabase);

    editSshHost = (EditText) findViewById(R.id.editSshHost);
    editSshUser = (EditText) findViewById(R.id.editSshUser);
    editSshPassword = (EditText) findViewById(R.id.editSshPassword);
    editSshPort = (EditText) findViewById(R.id.editSshPort);

    spinnerDbmSelect = (Spinner) findViewById(R.id.spinnerDbmSelect);

    if(spinnerDbmSelect != null) {
      databaseTypeAdapter = new DatabaseTypeSpinnerAdapter(this);
      spinnerDbmSelect.setAdapter(databaseTypeAdapter);
      spinnerDbmSelect.setOnItemSelectedListener(this);
    }
    editName.requestFocus();

  } // setupBaseConfig

  /**
   * Wires the five swatches to onClick and rings the one at the stored index; an index outside 0
   * to 4 leaves every swatch without a ring.
   */
  protected void setupColors(int choosenColor) {
    colorTag1 = findViewById(R.id.colorTag1);
    colorTag2 = findViewById(R.id.colorTag2);
    colorTag3 = findViewById(R.id.colorTag3);
    colorTag4 = findViewById(R.id.colorTag4);
    colorTag5 = findViewById(R.id.colorTag5);

    colorTag1.setOnClickListener(this);
    colorTag2.setOnClickListener(this);
    colorTag3.setOnClickListener(this);
    colorTag4.setOnClickListener(this);
    colorTag5.setOnClickListener(this);

    if (conf != null) {
      switch (choosenColorTag) {
        case 0:
          activateColorTag(colorTag1);
          break;

        case 1:
          activateColorTag(colorTag2);
          break;

        case 2:
          activateColorTag(colorTag3);
          break;

        case 3:
          activateColorTag(colorTag4);
          break;

        case 4:
          activateColorTag(colorTag5);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Attaches this activity as text watcher to every text field, including the key path, so any
   * edit raises hasBeenChanged. It also wires the SSH checkbox and the browse and clear buttons.
   * It must run after setupBaseConfig, whose fields it uses.
   */
  protected void setupSsh() {
    checkBoxSsh = (CheckBox) findViewById(R.id.checkBoxUseSSH);

    editDatabase.addTextChangedListener(this);
    editHost.addTextChangedListener(this);
    editName.addTextChangedListener(this);
    editPassword.addTextChangedListener(this);
    editPort.addTextChangedListener(this);
    editSshHost.addTextChangedListener(this);
    editSshUser.addTextChangedListener(this);
    editSshPassword.addTextChangedListener(this);
    editSshPort.addTextChangedListener(this);
    editUser.addTextChangedListener(this);

    checkBoxSsh.setOnCheckedChangeListener(this);

    buttonBrowse = (Button) findViewById(R.id.buttonBrowse);
    buttonBrowse.setOnClickListener(this);

    buttonClear = (Button) findViewById(R.id.buttonClear);
    buttonClear.setOnClickListener(this);

    privateKeyPath = (EditText) findViewById(R.id.pathPrivateKey);
    privateKeyPath.addTextChangedListener(this);

    XmlResourceParser xrp = null;
    // Theme 0 uses the light color list; any other value uses the dark one.
    if(AppConfig.getTheme(this) == 0) {
      xrp = getResources().getXml(R.xml.font_color);
    }
    else {
      xrp = getResources().getXml(R.xml.font_color_dark);
    }
    // If the color list cannot be built, the key path keeps its default text color.
    try {
      ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
      privateKeyPath.setTextColor(csl);
    } catch (Exception e) {
    }


  }// setupSSH

  /**
   * Yes closes without saving; No only dismisses the dialog and stays on the form.
   */
  protected void showLeaveDialog() {
    AlertDialog dialog = new AlertDialog.Builder(this)
      .setIcon(R.drawable.warning)
      .setTitle(R.string.leave_without_saving)
      .setPositiveButton("Yes",
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick (DialogInterface dialog, int id)
          {
            close();
          }
        })
      .setNegativeButton("No",
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick (DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
        })
      .create ();
    dialog.show ();
  }

  /**
   * Adds one string resource id per empty required field (name, host, user) and focuses each in
   * turn, so the last empty one keeps focus. For example, an empty name and user give two ids and
   * leave focus on user. Callers judge the result by the list size.
   */
  protected boolean validateInput(ArrayList<Integer> errorList) {

    String name = editName.getText().toString();
    if (name == null || name.equals("")) {
      editName.requestFocus();
      errorList.add(R.string.error_connection_name_required);
    }

    String hostname = editHost.getText().toString();
    if (hostname == null || hostname.equals("")) {
      editHost.requestFocus();
      errorList.add(R.string.error_host_name_required);
    }

    String user = editUser.getText().toString();
    if (user == null || user.equals("")) {
      editUser.requestFocus();
      errorList.add(R.string.error_user_name_required);
    }

    return true;
  }

  /**
   * Nothing happens on this dialog button; the form stays as it is.
   */
  @Override public void onClickOk() {
  }

  @Override public void onClickAbort() {
  }

  @Override
  public void onStop() {
    Log.d("ProSQL", "EditConnectionActivity::onStop() ");
    super.onStop();
  }


}
