package unnamed;

import pw.DialogCustom;

/**
 * The {@link Runnable} that removes the custom dialog's views from its layout.
 * */
public final class DialogDetachTask implements Runnable {
    final DialogCustom dialog;

    public DialogDetachTask(DialogCustom dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Removes both views, each from the layout it was added to, and then nulls current, so a
        // show task after this needs a new current view.
        this.dialog.layout.removeView(this.dialog.button);
        AppHolder.getRootLayout().removeView(this.dialog.current);

        this.dialog.current = null;
    }
}
