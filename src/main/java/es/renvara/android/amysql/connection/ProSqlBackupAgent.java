/*
 * Backs up and restores the app's default shared preferences through Android's key-value backup.
 * onBackup compares the modification_time preference with the value kept in the previous backup
 * state, and writes every preference only when the two differ or no state exists; the new state
 * always records that time. onRestore rebuilds the preferences from the entities and writes the
 * restored time as state, so the next backup is skipped until that time changes.
 */
package es.renvara.android.amysql.connection;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ProSqlBackupAgent extends BackupAgent {
  /**
   * The only value compared, so preferences are backed up again only once this time differs from
   * the recorded state.
   */
  protected static final String LAST_MODIFIED_KEY = "modification_time";

//
// BackupAgent Override Methods
//
  @Override
  public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
    throws IOException {

    Log.d("ProSQL", "ProSqlBackupAgent::onBackup()");
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ProSqlBackupAgent.this);
    long fileModified = pref.getLong(LAST_MODIFIED_KEY, 0);

    // With no old state, the empty stream makes readLong throw EOFException, which leads to the
    // full write below.
    InputStream instream = oldState == null ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(oldState.getFileDescriptor());
    DataInputStream in = new DataInputStream (instream);

    try {
      long stateModified = in.readLong();

      // Example: state 1000 and preference 1000 skip the write; a preference of 1200 writes every
      // entry.
      if (stateModified != fileModified) {
        writePreferences(data);
      }
    } catch (IOException e) {
      // no state of a last backup (the first one): back up
      writePreferences(data);
    } finally {
      in.close();
    }

    // Save the mod time to the new state file
    // so we can skip the backup next time.
    writeNewState(newState, fileModified);
  } // onBackup

  @Override
  public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
    Log.d("ProSQL", "ProSqlBackupAgent::onRestore()");
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    long modified = 0;

    // Every value arrives as a writeUTF string, so types are rebuilt by rule: the time key becomes
    // a long, "true" or "false" a boolean, and anything else, numbers included, a string.
    while (data.readNextHeader()) {
      String key = data.getKey();
      byte[] buffer = new byte[data.getDataSize()];
      data.readEntityData(buffer, 0, buffer.length);
      String value = new DataInputStream(new ByteArrayInputStream(buffer)).readUTF();

      if (LAST_MODIFIED_KEY.equals(key)) {
        modified = Long.parseLong(value);
        editor.putLong(key, modified);
      } else if ("true".equals(value) || "false".equals(value)) {
        editor.putBoolean(key, Boolean.parseBoolean(value));
      } else {
        editor.putString(key, value);
      }
      Log.d("ProSQL", "RSTR:"+key);
    }
    // commit writes synchronously before the new state is recorded.
    editor.commit();

    writeNewState(newState, modified);
  } // onRestore


  protected void writePreferences(BackupDataOutput data) throws IOException {

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Map<String, ?> preferenceData = preferences.getAll ();

    for (Map.Entry<String, ?> entry : preferenceData.entrySet()) {
      write(data, entry.getKey(), entry.getValue());
    }
  }

  /**
   * Each entity is the value's toString in modified UTF-8 with a two-byte length prefix, which is
   * the form readUTF expects in onRestore; an encoded value over 65535 bytes makes writeUTF throw.
   */
  protected void write(BackupDataOutput data, String key, Object value) throws IOException {

    ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
    DataOutputStream outWriter = new DataOutputStream(bufStream);
    outWriter.writeUTF(value.toString());
    byte[] buffer = bufStream.toByteArray();
    int len = buffer.length;
    data.writeEntityHeader(key, len);
    data.writeEntityData(buffer, len);

    Log.d("ProSQL", "BKUP:"+key);
  }

  /**
   * The state file holds only the eight-byte time, which onBackup reads back on its next run.
   */
  protected void writeNewState (ParcelFileDescriptor newState, long modified) throws IOException {
    FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
    DataOutputStream out = new DataOutputStream(outstream);
    out.writeLong(modified);
    out.close();
  }

}
