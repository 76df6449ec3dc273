package unnamed;

import pw.DialogCustom;

/**
 * The {@link Runnable} that adds the custom dialog's button to its layout.
 * */
public final class DialogAttachTask implements Runnable {
    final DialogCustom dialog;

    public DialogAttachTask(DialogCustom dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Adding a button that already has a parent throws, so this must not run twice without a
        // detach.
        this.dialog.layout.addView(this.dialog.button);
    }
}
