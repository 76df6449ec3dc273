/*
 * Maps each AdUnit constant's ordinal to a fixed case number from 1 to 5, independent of the
 * enum's order. Each lookup has its own try, so a constant missing from the linked library, which
 * raises NoSuchFieldError, only leaves its slot at 0.
 */
package unnamed;

import com.heyzap.internal.Constants;

public final class AdUnitSwitchMap
{
    public static final int[] CASE_NUMBERS;

    static 
    {
        CASE_NUMBERS = new int[Constants.AdUnit.values().length];
        try
        {
            CASE_NUMBERS[Constants.AdUnit.INCENTIVIZED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            CASE_NUMBERS[Constants.AdUnit.INTERSTITIAL.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            CASE_NUMBERS[Constants.AdUnit.NATIVE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            CASE_NUMBERS[Constants.AdUnit.UNKNOWN.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            CASE_NUMBERS[Constants.AdUnit.VIDEO.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) { }
    }
}
