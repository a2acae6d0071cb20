/*
 * Declares an empty class with no fields or methods.
 */
package es.renvara.android.tilib.api;

public class FieldConfig {
}
