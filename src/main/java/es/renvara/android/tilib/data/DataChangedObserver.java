/*
 * Callback that a ListDataSource calls with itself when its data changes.
 */
package es.renvara.android.tilib.data;

public interface DataChangedObserver {
    void dataHasBeenChanged(ListDataSource list);
}
