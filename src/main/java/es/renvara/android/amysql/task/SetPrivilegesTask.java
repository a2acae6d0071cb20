/*
 * Replaces a user's global privileges with the set held in the entity's actual grants. It works as
 * two statements on the active database: one REVOKE of every privilege on *.*, then one GRANT of
 * only the selected ones. A failure is stored in the exception field, and an SQLException is
 * wrapped as a DatabaseException.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.Database;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Grants;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

import java.sql.SQLException;
import java.sql.Statement;

public class SetPrivilegesTask extends DatabaseTask {

    public static int TASK_ID = 75;

    private PrivilegeEntity privilegeEntity;

    public SetPrivilegesTask(final ConnectionManager connectionManager, final PrivilegeEntity privilegeEntity) {
        super(TASK_ID, connectionManager);

        this.privilegeEntity = privilegeEntity;
    }

    /**
     * Gives the user exactly the global privileges that its actual grants hold.
     */
    @Override
    protected void doYourTask() {
        // Starting from an empty Grants and selecting all of it gives the full privilege list for
        // the REVOKE.
        final Grants all = new Grants(0);
        all.selectAll();
        final Grants grants = privilegeEntity.getActualGrants();
        final String user = privilegeEntity.getQuotedName();
        try {
            final Database database = getConnectionManager().getActiveDatabase();
            final Statement statement = database.getStatement();
            // Revoking everything first is what makes the final set exact; a bare GRANT would only
            // add to the privileges the user already has.
            database.executeAndLog(statement, "REVOKE " + all.createGrantString(all.getSelectedPrivilegeList()) + " ON *.* FROM " + user, true);
            // With no selected privileges the GRANT is skipped, so the user ends with no global
            // privileges.
            if (grants.getSelectedPrivilegeList().size() > 0) {
                database.executeAndLog(statement, "GRANT " + grants.createGrantString(grants.getSelectedPrivilegeList()) + " ON *.* TO " + user, true);
            }
            statement.close();
        } catch (DatabaseException e) {
            this.exception = e;
        } catch (SQLException e) {
            this.exception = new DatabaseException(e);
        }
    }
}
