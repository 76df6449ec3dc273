/*
 * Handles touches on the missions screen by hit-testing a press against the badge sprite, then
 * acting on the view's state: closing completed missions, paying out level-up rewards, or starting
 * the claim animation.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.apptentive.android.sdk.Apptentive;

import pw.MissionsView;

public final class MissionsTouchListener implements View.OnTouchListener
{

	final MissionsView missionsView;

	public MissionsTouchListener(MissionsView missionsView)
	{
		this.missionsView = missionsView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && missionsView.badgeSprite.visible)
		{
			// Only presses inside the badge's bounds count.
			ScaledImage sprite = missionsView.badgeSprite;
			float x = event.getX();
			float y = event.getY();
			// The box is half-open: a badge at x 100 with width 50 accepts presses from 100 up to
			// just under 150, but not at 150.
			boolean touchedBadge = x >= sprite.position.x && y >= sprite.position.y
				&& x < sprite.position.x + sprite.bitmap.getWidth()
				&& y < sprite.position.y + sprite.bitmap.getHeight();

			if (touchedBadge)
			{
				// State 1 only reacts once subState is 3; any other subState falls through and
				// the press is ignored.
				if (missionsView.state == 1)
				{
					if (missionsView.subState == 3)
					{
						for (int i = 0; i < missionsView.alphaPaints.length; i++)
						{
							missionsView.alphaPaints[i].setAlpha(255);
						}

						missionsView.anyComplete = false;
						missionsView.clearCompletedSlots();
						missionsView.setState(0);
						missionsView.refreshCanClaim();
						return true;
					}
				}
				else if (missionsView.state == 2)
				{
					// The coin and energin rewards are added using the current reward fields
					// before computeLevelRewards runs, so the payout uses the values held before
					// that call.
					missionsView.storage.setCoinCount(missionsView.storage.coins + missionsView.coinReward);
					missionsView.storage.setEnerginCount(missionsView.storage.energin + missionsView.energinReward);

					missionsView.computeLevelRewards();

					missionsView.setState(1);

					// Turns off particle spawning as the view moves from the level-up state to
					// state 1.
					missionsView.particles.spawning = false;

					Apptentive.engage(missionsView.storage.context, "mission levelup=" + missionsView.level);
					missionsView.storage.logEvent("mission levelup", "level=" + missionsView.level, "wave=" + missionsView.game.game.stage);
					return true;
				}
				else if (missionsView.state == 0)
				{
					// Without a claimable mission the press does nothing.
					if (missionsView.canClaim)
					{
						missionsView.gameScene.start(BitmapAnimator.TYPE_SHRINK, 0);
						return true;
					}
				}
			}
		}
		// Every touch returns true, even a miss or a press in a state that does nothing, so the
		// view keeps receiving the rest of the gesture.
		return true;
	}
}
