/*
 * Common base for a grantable target, either a user account or a database, that keeps the grants
 * read from the server beside the grants being edited. It also carries flags for new entries and
 * for entries marked for deletion. Subclasses are built directly, or through createInstance, which
 * finds their single-ResultSet constructor by reflection.
 */
package es.renvara.android.amysql.db.model.privileges;

import android.util.Log;

import es.renvara.android.amysql.db.model.Grants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

public abstract class PrivilegeEntity {
	
	protected Grants actualGrants;
	protected Grants newGrants;
	protected boolean isNew;
	protected boolean markForDelete;

	/**
	 * An entity built directly is new; the ResultSet constructor leaves isNew at its default of
	 * false.
	 */
	protected PrivilegeEntity() {
		super();
		isNew = true;
	}
	protected PrivilegeEntity(ResultSet rs) {
        super();
	}
	
	/**
	 * Scans each declared constructor for one whose only parameter is a ResultSet and invokes it
	 * with rs. Failures, including exceptions thrown inside the constructor, are logged and the
	 * scan moves on. Null is returned when no such constructor succeeds.
	 */
	public static PrivilegeEntity createInstance(Class entityClass, ResultSet rs) {
		Constructor[] allConstructors = entityClass.getDeclaredConstructors();
		for (Constructor constructor: allConstructors) {
			Class<?>[] pType  = constructor.getParameterTypes();
			// Look for a constructor taking a single ResultSet
			if ((pType.length == 1) && (pType[0] == ResultSet.class)) {
				Object[] params = { rs };
				try {
					return (PrivilegeEntity)constructor.newInstance(params);
				} catch (InstantiationException e) {
					Log.e("ProSQL", "PrivilegeEntity::createInstance()", e); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (IllegalAccessException e) {
					Log.e("ProSQL", "PrivilegeEntity::createInstance()", e); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (InvocationTargetException e) {
					Log.e("ProSQL", "PrivilegeEntity::createInstance()", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

		}
		return null;
	}

	public Grants getActualGrants() {
		return actualGrants;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public Grants getNewGrants() {
		return newGrants;
	}

	public boolean isMarkForDelete() {
		return markForDelete;
	}

	public void setMarkForDelete(boolean markForDelete) {
		this.markForDelete = markForDelete;
	}

	public abstract String getName();
	
	public abstract String getQuotedName();

	/**
	 * The base returns null; both subclasses here override it with their checkbox id arrays.
	 */
	public int[] getAvailableGrants() {
		return null;
	}
}
