/*
 * Holds permission name strings, qualified by the app package, as Manifest.permission constants.
 */
package alravo.designed.com;

public final class Manifest {
	public static final class permission {

		public static final String C2D_MESSAGE = "alravo.designed.com.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "alravo.designed.com.permission.MAPS_RECEIVE";
	}
}
