/*
 * Holds one burst of icon particles: its spawn area, the bitmap drawn at each point, per-point
 * spread offsets and fade progress. The spawner fills these fields and the effect's draw pass
 * advances them.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Random;

final class ParticleBurst
{
	final ParticleEffect owner;

	public boolean finished;

	int x;
	int y;
	float width;
	float height;
	Bitmap bitmap;

	float size;
	float centerX;
	float centerY;
	float duration;
	float fadeDuration;
	float progress;

	int pointCount;
	float[] spreadX;
	float[] spreadY;
	float offsetX;
	float offsetY;

	Random random;

	int red;
	int green;
	int blue;

	public ParticleBurst(ParticleEffect owner, int x, int y, int areaWidth, int areaHeight, int duration, Bitmap bitmap)
	{
		this.owner = owner;
		this.finished = true;
		this.x = x;
		this.y = y;
		this.width = areaWidth;
		this.height = areaHeight;
		this.duration = 7000;
		this.bitmap = bitmap;
	}
}
