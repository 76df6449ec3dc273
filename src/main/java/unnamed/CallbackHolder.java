/*
 * Base class holding one replaceable Callback, null until setCallback is called.
 */
package unnamed;

public class CallbackHolder {
    protected Callback callback = null;

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }
}
