/*
 * Dialog button listener that dismisses the dialog it is attached to, whichever button index was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissDialogListener(DialogOwner dialogowner)
    {
        owner = dialogowner;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    final DialogOwner owner;
}
