package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

public class SetPrivilegesTask extends DatabaseTask {

    public static int TASK_ID = 75;

    private PrivilegeEntity privilegeEntity;

    public SetPrivilegesTask(final ConnectionManager connectionManager, final PrivilegeEntity privilegeEntity) {
        super(TASK_ID, connectionManager);

        this.privilegeEntity = privilegeEntity;
    }

    @Override
    protected void doYourTask() {

    }
}
