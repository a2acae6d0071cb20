/*
 * Fragment whose entity-change and reload hooks do nothing.
 */
package es.renvara.android.amysql.fragment;

import es.renvara.android.amysql.db.model.Entity;

public class InfoFragment extends MainFragment  {

    @Override
    public void onEntityChanged(Entity entity) {

    }

    @Override
    public void reload() {

    }
}
