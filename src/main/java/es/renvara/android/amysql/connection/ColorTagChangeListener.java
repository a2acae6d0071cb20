package es.renvara.android.amysql.connection;

/**
 * Told when the user picks another colour tag to filter the connections by; -1 shows them all.
 */
public interface ColorTagChangeListener {

	void onColorTagChange(int newTag);
}
