/*
 * ApiFragment subclass adding no members of its own.
 */
package es.renvara.android.tilib.api;

public class ShowFragment extends ApiFragment {

}
