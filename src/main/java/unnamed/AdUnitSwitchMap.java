package unnamed;

import com.heyzap.internal.Constants;

/**
 * Maps each Constants.AdUnit ordinal to a case number from 1 to 5 for switch statements. An
 * ordinal with no entry stays 0, which matches no case.
 */
public final class AdUnitSwitchMap
{
    public static final int[] $SwitchMap$com$heyzap$internal$Constants$AdUnit;

    static 
    {
        $SwitchMap$com$heyzap$internal$Constants$AdUnit = new int[Constants.AdUnit.values().length];
        try
        {
            // Each assignment has its own try, so a constant missing at runtime only leaves its
            // own slot at 0 and the rest are still filled.
            $SwitchMap$com$heyzap$internal$Constants$AdUnit[Constants.AdUnit.INCENTIVIZED.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$heyzap$internal$Constants$AdUnit[Constants.AdUnit.INTERSTITIAL.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$heyzap$internal$Constants$AdUnit[Constants.AdUnit.NATIVE.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$heyzap$internal$Constants$AdUnit[Constants.AdUnit.UNKNOWN.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$heyzap$internal$Constants$AdUnit[Constants.AdUnit.VIDEO.ordinal()] = 5;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
