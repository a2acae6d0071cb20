/*
 * Asks the connection manager for the creation statement of an entity and hands that text to
 * observers as the task data. A failure from the connection manager is stored in the exception
 * field.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;

public class ShowCreateStatement extends DatabaseTask {

    public static int TASK_ID = 22;

    private final Entity entity;

    public ShowCreateStatement(final ConnectionManager connectionManager, final Entity entity) {
        super(TASK_ID, connectionManager);
        this.entity = entity;
    }

    @Override
    protected void doYourTask() {
        // A null entity or connection manager is only logged: the task then ends with neither data
        // nor an exception set.
        if (this.entity == null) {
            Log.e("ProSQL", "ShowCreateStatement::doYourTask() Entity is NULL");
        } else if (getConnectionManager() == null) {
            Log.e("ProSQL", "ShowCreateStatement::doYourTask() connectionManager is NULL");
        } else {
            try {
                final String command = getConnectionManager().getShowEntity(this.entity);
                setData(command);
            } catch (DatabaseException e) {
                this.exception = e;
            }
        }
    }
}
