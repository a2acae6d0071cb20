/*
 * Checked exception that ListDataSource methods throw when data can't be had.
 */
package es.renvara.android.tilib.data;

public class DataStateException extends Exception {
}
