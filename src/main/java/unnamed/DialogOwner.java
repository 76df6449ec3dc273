package unnamed;

/**
 * Owner of a dialog that DismissDialogListener closes.
 */
class DialogOwner {
}
