/*
 * Runs a loop that adds icon bursts to the effect while its volatile spawning flag stays set,
 * yielding between spawns. Each burst gets a random coin, energin or star bitmap, a random size, a
 * fade length and per-point spreads. It goes into a 20-slot ring. The first 20 bursts spawn back
 * to back; later ones wait 400 to 1399 ms.
 */
package unnamed;

import java.util.Random;

import pw.MissionsView;

public final class ParticleSpawner implements Runnable
{
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	final ParticleEffect renderer;
	private final MissionsView view;

	public ParticleSpawner(ParticleEffect renderer, MissionsView view, int x, int y, int width, int height)
	{
		this.renderer = renderer;
		this.view = view;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run()
	{
		// Spawn particles.

		renderer.spawning = true;
		renderer.active = true;
		renderer.nextSpawnTime = 0;
		renderer.particles = new ParticleBurst[20];

		boolean instant = true;
		int index = 0;
		ParticleBurst particle;
		ParticleBurst[] array;
		while(renderer.spawning)
		{
			if (System.currentTimeMillis() >= renderer.nextSpawnTime && !renderer.paused)
			{
				ScaledImage[] icons = new ScaledImage[]{view.coinIcon, view.energinIcon, view.starIcon};
				particle = new ParticleBurst(renderer, x, y, width, height, 7000, icons[renderer.randomInt(icons.length)].bitmap);
				array = renderer.particles;
				// The slot is filled before setup. The burst's constructor leaves finished true,
				// so the draw pass skips it until finished is cleared at the end.
				array[index++] = particle;

				if(index >= renderer.particles.length)
				{
					index = 0; // Wrap around when the particles array is filled.

					if(instant) // Set to false after the first wrap-around.
						instant = false;
				}

				// Particle.
				int size = (int) (Math.random() * 3050 / 4) + 2287 + 1;
				int pointCount = (int) (Math.random() * 3 / 4) + 2 + 1;
				int duration = (int) (Math.random() * 60 / 4) + 45 + 1;
				long seed = (long) (Math.random() * 10000);

				particle.size = size;
				particle.pointCount = pointCount + 5;
				particle.fadeDuration = duration;
				particle.random = new Random(seed);
				particle.spreadX = new float[particle.pointCount];
				particle.spreadY = new float[particle.pointCount];

				particle.red = 128 + (int) (particle.random.nextFloat() * (256 - 128));
				particle.blue = 128 + (int) (particle.random.nextFloat() * (256 - 128));
				particle.green = 128 + (int) (particle.random.nextFloat() * (256 - 128));

				// The centre falls in the middle half of the area, from x + width/4 up to x +
				// 3*width/4, and likewise vertically.
				particle.centerX = particle.x + particle.random.nextFloat() * particle.width / 2 + particle.width / 4;
				particle.centerY = particle.y + particle.random.nextFloat() * particle.height / 2 + particle.height / 4;

				// Create spread of points in progression.
				float chaos = 7 / 8f;
				for(int i = 0; i < particle.pointCount; i++)
				{
					// (r1 + r2/2) spans 0 to 1.5, times size, minus either size or size/2, so the
					// horizontal spread runs from -size up to just under size.
					particle.spreadX[i] = (particle.random.nextFloat() + particle.random.nextFloat() / 2) * particle.size
						- (particle.size / (particle.random.nextInt(2) + 1));

					particle.spreadY[i] = ((particle.random.nextFloat() + particle.random.nextFloat() / 2) * particle.size * chaos)
						- (particle.size / (particle.random.nextInt(5) + 4));
				}

				particle.progress = 0;
				particle.finished = false;

				if(instant)
				renderer.nextSpawnTime = System.currentTimeMillis();
				else renderer.nextSpawnTime = System.currentTimeMillis() + 400 + renderer.randomInt(1000);
			}
			else Thread.yield();
		}
	}
}
