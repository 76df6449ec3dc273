package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import pw.PWMIDlet;

/**
 * The MIDlet's display (J2ME Display.getDisplay(midlet).setCurrent(canvas)): bind(game) makes the
 * game the MIDlet's current screen, its view in the layout the activity shows.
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
      // Set before the view is attached, so the game is current before its view can draw.
      midlet.game = game;
      final View view = game.gameView;
      AppContext.activity.runOnUiThread(new Runnable() {
         public void run() {
            // Fills the root layout. A later child is drawn over earlier ones and gets touches
            // first.
            AppContext.rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Focus is needed for the canvas view to receive keys.
            view.requestFocus();
         }
      });
   }
}
