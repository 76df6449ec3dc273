/*
 * Draws particle bursts once per frame from the shared particles array that a spawner fills. Each
 * unfinished burst fades over fadeDuration frames while its points move along curved paths from
 * its centre. active clears once spawning is off and a frame finds no unfinished burst.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

import pw.MissionsView;

public final class ParticleEffect
{
	public int originX;
	public int originY;

	public int areaWidth;
	public int areaHeight;

	public volatile boolean paused;

	public int maxParticles = 10;
	volatile ParticleBurst[] particles;
	long nextSpawnTime;
	volatile boolean spawning = false;
	volatile boolean active;

	ArrayList<ParticleBurst> particleList = new ArrayList<>(15);
	Random random = new Random(System.currentTimeMillis());
	MissionsView view;
	private Paint paint;

	public ParticleEffect(MissionsView view)
	{
		this.view = view;

		paint = new Paint();
		paint.setStrokeWidth(2 / view.getResources().getDisplayMetrics().density);
		paint.setAntiAlias(true);
	}

	public final void draw(Canvas canvas)
	{
		try
		{
			if (active)
			{
				int allFinished = 1;

				for (int i = 0; i < particles.length; i++)
				{
					// Update.
					if (particles[i] != null && !particles[i].finished)
					{
						update(particles[i], paint, canvas);

						if (!spawning)
						{
							allFinished = 0;
						}
					}
				}

				if (!spawning && allFinished != 0)
				{
					active = false;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void update(ParticleBurst p, Paint paint, Canvas canvas)
	{
		// Fading.
		if (!p.finished)
		{
			if (p.progress >= p.fadeDuration)
			{
				p.finished = true;
			}
			else
			{
				// Alpha falls linearly from 255 to 0; with fadeDuration 60, progress 30 gives 127.
				// The paint is shared, so each burst sets its alpha before drawing its points.
				paint.setAlpha((int) (255 * (p.fadeDuration - p.progress) / (p.fadeDuration)));

				for (int i = 0; i < p.pointCount; i++)
				{
					// Draw one point
					drawParticle(p, i, canvas, paint);
				}

				p.progress += 1;
			}
		}
	}

	// Draw one point.
	void drawParticle(ParticleBurst p, int point, Canvas canvas, Paint paint)
	{
		// Progress.
		double dp = (p.progress / 100.0);

		double smoothing = 0.8;

		p.offsetX = (int)((p.spreadX[point] * dp) * smoothing);
		// The vertical path is a parabola. With spreadY 1000, duration 7000 and progress 50 (dp
		// 0.5), offsetY is 500 - 1750 = -1250, which puts the point below the centre.
		p.offsetY = (int)((p.spreadY[point] * dp) - (p.duration * dp) * dp);

		// Coordinates
		int pointX = (int) (p.centerX + p.offsetX - p.bitmap.getWidth() / 2);
		int pointY = (int) (p.centerY - p.offsetY - p.bitmap.getHeight() / 2);

		if (pointX + p.bitmap.getWidth() > 0 && pointX < p.owner.view.screenWidth && pointY < p.owner.view.screenHeight)
		{
			// Draw
			canvas.drawBitmap(p.bitmap, pointX, pointY, paint);
		}
	}

	public final int randomInt(int max)
	{
		// The unsigned shift clears the sign bit, so the result lies in 0 to max-1. A zero max
		// makes the modulo throw ArithmeticException.
		return (random.nextInt() >>> 1) % max;
	}
}
