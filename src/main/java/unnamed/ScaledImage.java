/*
 * Holds one drawable resource as a bitmap scaled to a target size. The id constructors read only
 * the resource bounds to compute targetSize, loadScaled decodes and resizes to it, and the draw
 * methods paint it once loaded. Nothing is drawn until loadScaled has produced a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import torratra.petwars.R;

public final class ScaledImage
{
	public boolean visible = true;
	public Bitmap bitmap;
	public Point position;
	public Point targetSize;
	private LoadState loadState;

	int resourceId;

	BitmapAnimator animator;
	View view;

	/**
	 * Leaves resourceId at 0, so loadScaled produces no bitmap for this image.
	 */
	public ScaledImage()
	{
		position = new Point();
		targetSize = new Point();
		loadState = LoadState.enNeverLoaded;

		initView();
	}

	public ScaledImage(int id, float scaleX, float scaleY)
	{
		initView();

		computeSize(id, scaleX, scaleY);
	}

	/**
	 * Sizes from the goldstar drawable whatever id is passed, and attaches an animator.
	 */
	public ScaledImage(int id, float scaleX, float scaleY, byte unused)
	{
		initView();

		computeSize(R.drawable.goldstar, scaleX, scaleY);
		animator = new BitmapAnimator();
	}
	
	/**
	 * Every constructor reads resources through GameController.instance's game-state view, so that
	 * view must already exist.
	 */
	private void initView()
	{
		view = GameController.instance.gameState.getView();
	}

	/**
	 * Reads only the resource dimensions, without decoding pixels, and sets the target size to
	 * them times scaleX and scaleY.
	 */
	private void computeSize(final int id, final float scaleX, final float scaleY)
	{
		this.resourceId = id;
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(view.getResources(), id, opt);

		final Point size = new Point(opt.outWidth, opt.outHeight);
		position = new Point();
		// Scale factors apply per axis, so a 100x50 image at scaleX=scaleY=0.4 gets a 40x20 target.
		targetSize = new Point(Math.round(size.x * scaleX), Math.round(size.y * scaleY));

		loadState = LoadState.enNeverLoaded;
	}

	public final void setTargetSize(int w, int h)
	{
		targetSize.set(w, h);
	}

	public final void loadScaled()
	{
		if (bitmap != null)
		{
			if (bitmap != null)
				bitmap = null;
			loadState = LoadState.enCleared;
		}

		final int rid = resourceId;
		final int width = targetSize.x, height = targetSize.y;
		Bitmap bmp = null;
		if (rid != 0)
		{
			if (bitmap == null)
			{
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(view.getResources(), rid, options);
				final int sourceHeight = options.outHeight, sourceWidth = options.outWidth;

				// Pick the smaller of the two ratios as the sample size
				int sampleSize = 1;
				// For a 400x200 source and a 100x100 target, heightRatio=2 and widthRatio=4, so
				// sampleSize is 2. The decode then yields 200x100 before scaling. A source no
				// larger than the target keeps sample size 1.
				if (sourceHeight > height || sourceWidth > width)
				{
					final int heightRatio = Math.round((float) sourceHeight / height), widthRatio = Math
							.round((float) sourceWidth / width);
					sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
				}

				options.inSampleSize = sampleSize;
				options.inPurgeable = true;
				options.inJustDecodeBounds = false;
				Bitmap decoded = BitmapFactory.decodeResource(view.getResources(), rid, options);
				// The stored bitmap always has exactly the target size; sampling only brings the
				// decode near it.
				bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
			}
			bmp = bitmap;
		}
		bitmap = bmp;
		if (bitmap != null)
			loadState = LoadState.enLoaded;
	}

	public final void draw(final Canvas g, final int x, final int y, final Paint p)
	{
		if (bitmap != null)
		{
			g.drawBitmap(bitmap, x, y, p);
		}
	}

	public final void drawTransformed(final Canvas g, final int x, final int y, final Paint p, final int rotation,
			final int mirror, final int flip)
	{
		if (bitmap != null)
		{
			// Mirror and rotate around the sprite's draw point
			g.save();
			// A mirror of -1 flips horizontally and 1 leaves the axis alone. Translating to the
			// draw point first makes the flip pivot at x rather than at the canvas origin.
			if (mirror != 1)
			{
				g.translate(x, y);
				g.scale(mirror, 1.0f);
				g.translate(-x, -y);
			}

			if (rotation != 0)
			{
				g.rotate(rotation, x, y);
			}

			g.drawBitmap(bitmap, x, y, p);
			// Restoring undoes the mirror and rotation, so later draws on this canvas are
			// unaffected.
			g.restore();
		}
	}
}
