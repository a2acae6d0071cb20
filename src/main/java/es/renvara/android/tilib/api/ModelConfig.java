/*
 * Holds a list of field configurations; both getters iterate the same list and return null when it
 * is unset.
 */
package es.renvara.android.tilib.api;

import java.util.ArrayList;
import java.util.Iterator;

public class ModelConfig {
    ArrayList<FieldConfig> fieldList;

    public Iterator<FieldConfig> getFields() {
        return fieldList == null ? null : fieldList.iterator();
    }

    public Iterator<FieldConfig> getFieldsForList() {
        return fieldList == null ? null : fieldList.iterator();
    }

}
