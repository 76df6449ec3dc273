package unnamed;

import android.content.SharedPreferences;

/**
 * Class used to hold a preference editor for static access.
 * */
public final class PrefsEditorHolder {
    /**
     * Set by RateDialogTask when it counts a launch; the rating listeners skip saving while it is
     * null.
     */
    static SharedPreferences.Editor editor;
}
