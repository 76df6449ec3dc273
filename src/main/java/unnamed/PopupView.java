/*
 * Draws one mission entry that slides in, waits, then slides out, with onDraw stepping a phase
 * from enter to hold to exit. The first onSizeChanged sets the scale, bounds and starting offset;
 * any later size change dismisses the popup. The enter and exit phases call invalidate, so each
 * frame schedules the next.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class PopupView extends View
{
	long startTime;
	int phase;
	final int phaseHold, phaseExit, phaseDone;
	final int phaseEnter;
	int width, position;
	int viewWidth, viewHeight;
	float widthScale, heightScale;

	int offsetY;
	int direction;

	RectF bounds;

	final MissionsPopup popup;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	boolean sized;
	Activity activity;
	MissionState data;
	String title = "";
	String completedText = "Completed: ";

	public PopupView(MissionsPopup popup, Activity activity, String title, MissionState data, int width,
			int position)
	{
		super(activity);

		this.popup = popup;

		phaseEnter = 0;
		phaseHold = 1;
		phaseExit = 2;
		phaseDone = 3;

		sized = false;

		this.activity = activity;
		this.title = title;
		this.data = data;
		this.width = width;
		this.position = position;

		// Position 1 draws offsets as they are; any other position negates them, reversing the
		// slide.
		if (position == 1)
			direction = 1;
		else
			direction = -1;
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, w, oldw, oldh);

		if (!sized)
		{
			viewWidth = w;
			viewHeight = h;
			// A 480-pixel-wide popup gives widthScale 0.5, so dp(5)=2 and dp(2)=1.
			widthScale = (float) width / 960;
			heightScale = (float) viewHeight / 640;

			final int paddingLeft = dp(5), paddingTop = dp(2);
			width -= paddingLeft * 2;

			this.bounds = new RectF(paddingLeft, paddingTop, width, viewHeight);

			// Start fully hidden above the layout
			offsetY = -viewHeight;
			popup.layoutParams.topMargin = offsetY;

			phase = phaseEnter;
			startTime = 0;

			sized = true;
		}
		else
		{
			this.popup.dismiss();
		}
	}

	@Override
	protected final void onDraw(final Canvas g)
	{
		super.onDraw(g);
		int drawY = offsetY * direction;
		if (position == 2)
			drawY += popup.image.targetSize.y - popup.missionsView.buttonSprite.targetSize.y;
		popup.missionsView.drawMission(g, 0, drawY, data, false, false);
		if (phase == phaseEnter)
		{
			// Eases toward zero: -100 becomes -100+20+1=-79, then -63. The +1 makes the offset
			// pass zero, where it is clamped and the hold starts.
			offsetY += -offsetY / 5 + 1;
			invalidate();
			if (offsetY > 0)
			{
				offsetY = 0;
				phase++;
				startTime = System.currentTimeMillis();
			}
		}
		else if (phase == phaseHold)
		{
			// This branch requests no redraw, so the exit begins on the first onDraw after five
			// seconds have passed.
			if (System.currentTimeMillis() > startTime + 5000)
			{
				phase++;
			}
		}
		else if (phase == phaseExit)
		{
			// Speeds up as it leaves, going 0, -1, -2, -3, -4, -5, -7 and so on. Once the offset
			// is below minus the layout height, the popup dismisses.
			offsetY += offsetY / 5 - 1;
			invalidate();
			if (offsetY < -popup.layoutParams.height)
				popup.dismiss();
		}
	}

	private int dp(final int px)
	{
		return (int) (px * widthScale);
	}
}
