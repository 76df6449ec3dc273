package unnamed;

/**
 * The name the game's MIDlet (pw.PWMIDlet) and its helpers use for {@link AppContext}.
 */
public abstract class AppHolder extends AppContext {
}
