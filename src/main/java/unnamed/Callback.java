/*
 * Single-method action interface; OpenEventAction implements it through execute.
 */
package unnamed;

public interface Callback {
    public void execute();
}
