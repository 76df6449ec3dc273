package unnamed;

import com.heyzap.internal.Constants;

/**
 * Maps AdUnit ordinals to case numbers 1 and 2; all other units stay 0.
 */
public final class AdUnitSwitchMap
{
	// Switch indices for the ad unit constants
	public static final int [] $SwitchMap$com$heyzap$internal$Constants$AdUnit = new int [Constants.AdUnit.values ().length];

	static
	{
		try
		{
			$SwitchMap$com$heyzap$internal$Constants$AdUnit [Constants.AdUnit.INCENTIVIZED.ordinal ()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$heyzap$internal$Constants$AdUnit [Constants.AdUnit.INTERSTITIAL.ordinal ()] = 2;
		}
		catch (NoSuchFieldError e) {}
	}
}
