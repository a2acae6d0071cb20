/*
 * Thrown while data is still loading; a catch of DataStateException also takes it.
 */
package es.renvara.android.tilib.data;

public class LoadingStateException extends DataStateException {
}
