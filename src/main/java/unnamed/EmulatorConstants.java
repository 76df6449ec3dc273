/*
 * Exposes the ad library's emulator device identifier under a deprecated, app-local constant name.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

@Deprecated
public final class EmulatorConstants {
	
	public static final String EMULATOR_DEVICE_ID = AdRequest.DEVICE_ID_EMULATOR;

}
