/*
 * Connects the app lifecycle callbacks to one GameContext, created and bound on the first startApp
 * and started on every call. Pause, destroy, activity start and stop are forwarded to the game and
 * its platform object.
 */
package pw;

import android.app.Activity;
import android.content.Intent;

import unnamed.AppHolder;
import unnamed.GameBinder;
import unnamed.GameContext;
import unnamed.GameController;

public class PWMIDlet extends AppHolder
{
	public GameContext game;

	@Override
	public final void startApp()
	{
		// Later starts reuse the same game instance.
		if (game == null)
		{
			game = new GameContext (this);
			
			GameBinder.of (this).bind (game);
		}
		
		game.start ();
	}

	@Override
	public final void pauseApp()
	{
		game.setState (3);
	}

	@Override
	public final void destroyApp()
	{
		game.destroy ();
	}

	@Override
	public final void onActivityStart()
	{
		game.platform2.onStart ();
	}

	@Override
	public final void onActivityStop()
	{
		game.platform2.onStop ();
	}

	@Override
	public final boolean handleActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		game.platform2.gameHelper.handleResult (requestCode, resultCode);
		
		if (requestCode == 999 && resultCode == 999)
		{
			if (game.gameState == 100) {game.platform2.showAchievements ();}
		}

		// Unless platform 2 is active, the billing helper sees the result, and if it handles it
		// this returns false at once.
		if (!GameController.isPlatform (2))
		if (game.shopMenu.billing.billingHelper.handleActivityResult (requestCode, resultCode, data))
		{
			return false;
		}
		
		// Otherwise true is returned only for a result that is not cancelled and carries data.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			;
		}
		else if (data == null)
		{
			;
		}
		else
		{
			String msg = "onActivityResult(" + requestCode
					+ "," + resultCode + "," + data;
			return true;
		}
		
		return false;
	}
}
