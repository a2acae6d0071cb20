/*
 * Declares an empty class with no fields or methods.
 */
package es.renvara.android.amysql.db;

public class DatabaseEntity {
}
