package unnamed;

import android.content.SharedPreferences;

/**
 * Class used to hold a preference editor for static access.
 * */
public final class PrefsEditorHolder {
    /**
     * Stays null until some other code sets it; the rating listeners skip saving while it is null.
     */
    static SharedPreferences.Editor editor;
}
