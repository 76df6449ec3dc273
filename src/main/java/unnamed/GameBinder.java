package unnamed;

import pw.PWMIDlet;

/**
 * Binds the game to its MIDlet: GameBinder.of(midlet).bind(game).
 */
public final class GameBinder {
   private final PWMIDlet midlet;

   private GameBinder(PWMIDlet midlet) {
      this.midlet = midlet;
   }

   public static GameBinder of(PWMIDlet midlet) {
      return new GameBinder(midlet);
   }

   public void bind(GameContext game) {
      midlet.game = game;
   }
}
