package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Simple animator for bitmaps. Scales the bitmap about its centre over successive draw calls,
 * according to the animation type; one type also fades it in. The animation is stepped once per
 * draw call. This class does not save a reference to the bitmap.
 */
public final class BitmapAnimator
{

	/**
	 * Gates grow, bounce-up, shrink and grow-small; it is never counted down here, so a non-zero
	 * delay holds phase 1 until the caller lowers it.
	 */
	public int delay;

	public byte type;

	public static final byte TYPE_BOUNCE_UP = 1;

	public static final byte TYPE_BOUNCE_DOWN = 2;

	public static final byte TYPE_SHRINK = 3;

	public static final byte TYPE_GROW = 5;

	public static final byte TYPE_GROW_SMALL = 4;
	/** 0 = idle; 1 to 3 are the steps of the current animation; -1 shrinks away (grow type only). */
	public byte phase = 0;

	public float scale = 1;

	/** Vertical scale used for drawing; scale is used horizontally. */
	public float drawScale = 1;

	public boolean finished = false;
	public boolean running;

	Paint paint;

	private float initialScale;

	public BitmapAnimator()
	{
		paint = new Paint();
	}

	/**
	 * Begins the animation with a delay, that uses the given type of scaling.
	 */
	public final void start(byte type, int delay)
	{
		this.delay = delay;

		// Set the initial scale
		if (type == TYPE_GROW)
			scale = 0.001f;
		else if (type == TYPE_BOUNCE_UP)
		{
			scale = 10;
			initialScale = scale;
			// Bounce-up fades in from transparent as it shrinks from 10 to 1.
			paint.setAlpha(0);
		}
		else if (type == TYPE_BOUNCE_DOWN || type == TYPE_GROW_SMALL)
			scale = 1;

		drawScale = scale;

		// Finished is set true only for an undelayed start, and reset clears it when the animation
		// ends.
		if (this.delay == 0)
			finished = true;

		phase = 1;

		this.type = type;
		running = true;
	}

	/**
	 * Steps the animation, applies its scale to the canvas around the centre of the given bounds
	 * and draws the bitmap, if any, at x, y. Call once per frame for the duration of the animation.
	 */
	public final void draw(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height)
	{
		int mx = x + width / 2;
		int my = y + height / 2;

		if (type == TYPE_GROW)
		{
			if (phase == 1 && delay <= 0)
			{
				// Grow overshoots to about 1.1, dips to about 0.83, then settles at exactly 1.
				if (scale < 1.1)
					scale += 0.08 + (scale / 6);
				else phase++;

				drawScale = scale;
			}
			else if (phase == 2)
			{
				if (scale > 0.83)
					scale -= 0.03 + (scale / 10);
				else phase++;

				drawScale = scale;
			}
			else if (phase == 3)
			{
				if (scale < 1)
					scale += 0.01 + (scale / 15);
				else
				{
					scale = 1;
					phase = 0;
					reset();
				}

				drawScale = scale;
			}

			// Checked after the phase chain, so a caller setting phase -1 shrinks the bitmap to
			// 0.1 or below, then stops.
			if (phase == -1)
			{
				if (scale > 0.1)
					scale -= 0.07 + (scale / 4);
				else
				{
					reset();
					phase = 0;
				}

				drawScale = scale;
			}
		}
		else if (type == TYPE_BOUNCE_UP)
		{
			if (phase == 1 && delay <= 0)
			{
				if (scale > 1)
				{
					// Alpha climbs from about 0 toward 200 as scale falls, then jumps to 255 when
					// scale reaches 1.
					paint.setAlpha((int) ((initialScale + 0.0001 - scale) * 200.0 / initialScale));

					scale -= 0.08 + (scale / 4);
					drawScale = scale;
				}
				else
				{
					paint.setAlpha(255);
					scale = 1;
					reset();
					phase = 0;
					drawScale = scale;
				}
			}
		}
		else if (type == TYPE_BOUNCE_DOWN)
		{
			// Bounce-down ignores delay and starts at once: dips to 0.8, rises to 1.1, settles at
			// 1.
			if (phase == 1)
			{
				if (scale > 0.8)
					scale -= 0.08 + (scale / 40);
				else phase++;

				drawScale = scale;
			}
			else if (phase == 2)
			{
				if (scale < 1.1)
					scale += 0.03 + (scale / 60);
				else phase++;

				drawScale = scale;
			}
			else if (phase == 3)
			{
				if (scale > 1)
					scale -= 0.05 + (scale / 80);
				else
				{
					scale = 1;
					phase = 0;
					reset();
				}

				drawScale = scale;
			}
		}
		else if (type == TYPE_SHRINK)
		{
			if (phase == 1 && delay <= 0)
			{
				if (scale > 0.01)
					scale -= 0.07 + (scale / 4);
				else
				{
					phase = 0;
					reset();
				}
			}
			// Scale is left where it ended, near 0.01 or below, so the bitmap stays shrunk after
			// the animation.
			drawScale = scale;
		}
		else if (type == TYPE_GROW_SMALL)
		{
			if (phase == 1 && delay <= 0)
			{
				// Grow-small ends at about 1.1 and never returns to 1.
				if (scale < 1.1)
					scale += 0.002 + (scale / 50);
				else
				{
					phase = 0;
					reset();
				}
			}
		}

		// The scale stays on the canvas; callers must save and restore it around this call.
		canvas.translate(mx, my); // Make scale relative to the center.
		canvas.scale(scale, drawScale);
		canvas.translate(-mx, -my);

		if (bitmap != null)
			canvas.drawBitmap(bitmap, x, y, paint);
	}

	/**
	 * Marks the animation as no longer running.
	 */
	private void reset()
	{
		finished = false;
		running = false;
	}
}
