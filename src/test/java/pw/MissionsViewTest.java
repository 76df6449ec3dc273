package pw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import torratra.petwars.PetWarsActivity;
import unnamed.AppContext;
import unnamed.BonusAndRatingTest;
import unnamed.GameContext;
import unnamed.RunningGame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionsViewTest {
	private Canvas screen;

	/** Draws frames of the panel (as the view system does) until done holds. */
	private void drawUntil(MissionsView view, BooleanSupplier done) {
		// The cap of 5000 frames makes a panel that never reaches done fail the test instead of
		// hanging it.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("the panel got stuck in state " + view.state + "/" + view.subState, i < 5000);
			// Each frame saves once and restores to the base count, so an unbalanced save inside
			// draw cannot carry into the next frame.
			screen.save();
			view.draw(screen);
			screen.restoreToCount(1);
		}
	}

	private static void tapBadge(MissionsView view) {
		// Touches one pixel inside the badge's top-left corner.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				view.badgeSprite.position.x + 1, view.badgeSprite.position.y + 1, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The view among the window's top views that holds a mission popup, if one shows. */
	private static boolean popupShown(View decor) {
		ViewGroup root = (ViewGroup) decor;
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			// A popup is recognised as a top view whose only child is unnamed.PopupView, matched
			// by class name.
			if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1
					&& ((ViewGroup) v).getChildAt(0).getClass().getName().equals("unnamed.PopupView"))
				return true;
		}
		return false;
	}

	@Test
	public void aPanelFrameRestoresOnlyWhatItSaved() throws Exception {
		ActivityController<PetWarsActivity> c = Robolectric.buildActivity(PetWarsActivity.class);
		try {
			MissionsView view = BonusAndRatingTest.launch(c).missionsView;
			Canvas canvas = new Canvas(Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888));
			// With one save made before draw, the count must still be 2 afterwards, proving draw
			// restores only what it saved.
			canvas.save();
			view.draw(canvas);
			assertEquals(2, canvas.getSaveCount());
		} finally {
			// Ends the game even when an assertion fails.
			RunningGame.end(c);
		}
	}

	@Test
	public void missionsEarnStarsLevelUpAndTheRewardIsKept() throws Exception {
		ActivityController<PetWarsActivity> c = Robolectric.buildActivity(PetWarsActivity.class);
		GameContext game = BonusAndRatingTest.launch(c);
		MissionsView view = game.missionsView;
		screen = new Canvas(Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888));
		View decor = c.get().getWindow().getDecorView();

		// the game signals its missions; the first one done pops up
		assertFalse(popupShown(decor));
		int stars = 0;
		for (int i = 0; i < view.missions.length; i++) {
			// Signals progress until the mission finishes, failing after 500 signals.
			for (int n = 0; !view.missions[i].finished; n++) {
				assertTrue(n < 500);
				view.markMissionProgress(view.missions[i].id);
			}
			stars += view.missions[i].stars;
			// Lets the game run so the completion popup can appear.
			BonusAndRatingTest.runFor(1);
			assertTrue(popupShown(decor));
		}
		assertTrue(view.anyComplete);
		assertTrue(stars >= 3);

		// after the wave the panel opens and counts the stars into the XP bar up to the next level
		view.setState(1);
		BonusAndRatingTest.runFor(1);
		assertSame(AppContext.getRootLayout(), view.getParent());
		drawUntil(view, () -> view.state == 2);
		assertEquals(2, view.level);

		// the badge claims the reward
		drawUntil(view, () -> view.badgeSprite.visible);
		// The expected totals are taken before the tap, so the asserts check that exactly one
		// reward was added.
		int coins = game.platform2.coins + view.coinReward, energin = game.platform2.energin + view.energinReward;
		tapBadge(view);
		assertEquals(coins, game.platform2.coins);
		assertEquals(energin, game.platform2.energin);
		assertEquals(1, view.state);

		// the rest of the stars, then new missions take the places of the done ones and all is saved
		drawUntil(view, () -> view.subState == 3);
		tapBadge(view);
		assertEquals(0, view.state);
		assertFalse(view.anyComplete);
		drawUntil(view, () -> view.canClaim);
		for (int i = 0; i < view.missions.length; i++)
			assertFalse(view.missions[i].finished);

		// the badge closes the panel
		tapBadge(view);
		drawUntil(view, () -> view.gameScene.type == 3 && view.gameScene.phase == 0);
		BonusAndRatingTest.runFor(1);
		assertNull(view.getParent());

		// a restart reads back what was saved
		MissionsView again = new MissionsView(c.get(), AppContext.getRootLayout(), game);
		assertEquals(2, again.level);
		assertEquals(view.xpCurrent, again.xpCurrent);
		for (int i = 0; i < view.missions.length; i++)
			assertEquals(view.missions[i].id, again.missions[i].id);
		// Zeroing first shows that loadGame, not leftover state, restores the coins and energin.
		game.platform2.coins = game.platform2.energin = 0;
		game.loadGame(0);
		assertEquals(coins, game.platform2.coins);
		assertEquals(energin, game.platform2.energin);
		RunningGame.end(c);
	}
}
