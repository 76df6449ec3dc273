package unnamed;

import android.view.Menu;
import android.view.WindowManager;

/**
 * Binds the MIDlet to the activity's window and its options menu.
 */
public final class MidletHost {
    public static WindowManager windowManager;
    /**
     * Static: it holds the last menu set by any caller, not one per host.
     */
    static Menu optionsMenu;

    final AppContext midlet;

    public MidletHost(AppContext midlet, Menu menu) {
        this.midlet = midlet;
        // a menu made before the MIDlet existed is taken over now
        if (menu != null) {
            setOptionsMenu(menu);
        }
    }

    public static void setOptionsMenu(Menu menu) {
        optionsMenu = menu;
    }
}
