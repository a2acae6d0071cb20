/*
 * Holds one global, mutable flag, isDEMO, which starts as true.
 */
package es.renvara.android.amysql.system;

public class FlavorConfig {
	
	public static boolean isDEMO = true;
	
}
