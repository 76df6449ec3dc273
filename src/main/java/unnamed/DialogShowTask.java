package unnamed;

import pw.DialogCustom;

/**
 * The {@link Runnable} that adds the custom dialog's view to the root layout.
 * */
public final class DialogShowTask implements Runnable {
    final DialogCustom dialog;

    public DialogShowTask(DialogCustom dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Adds the current view to the root layout, and then lays out its text only if the dialog
        // is initialized.
        AppHolder.getRootLayout().addView(this.dialog.current);
        if(this.dialog.initialized) {
            this.dialog.layoutText();
        }
    }
}
