/*
 * Shows a modal game dialog drawn entirely on a custom View: a backdrop colour, a rounded panel
 * with a glow, a title bar, word-wrapped message lines or a bonus notice, and an OK panel beneath
 * a transparent Button. show or showWithType stores the texts and type and hands this view to a
 * DialogShowTask on the UI thread. The first onSizeChanged builds the button and panel image, then
 * layoutText wraps the message and computes every rectangle and margin that onDraw reads. Tapping
 * the button posts a DialogDetachTask.
 */
package pw;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.ArrayList;

import unnamed.AppHolder;
import unnamed.BitmapAnimator;
import unnamed.DialogAttachTask;
import unnamed.DialogDetachTask;
import unnamed.DialogShowTask;
import unnamed.GameContext;
import unnamed.ScaledImage;

public class DialogCustom extends View implements OnClickListener
{
	GameContext game;
	
	Activity activity;

	public RelativeLayout layout;
	
	/**
	 * Bound to the main looper, so attach and detach tasks posted through it run on the UI thread
	 * whichever thread posts them.
	 */
	Handler handler = new Handler (Looper.getMainLooper ());
	
	public boolean initialized;
	
	/**
	 * The body runs after all field initializers and the density initializer, so the paints
	 * already exist and dp can read density. Text sizes go through dp, so they grow with the
	 * physical screen size.
	 */
	public DialogCustom (GameContext game)
	{
		super (AppHolder.app.getActivity ());

		this.game = game;

		activity = AppHolder.app.getActivity ();
		
		layout = AppHolder.getLayout ();
				
		textPaint.setColor (Color.WHITE);
		textPaint.setTextAlign (Align.CENTER);
		textPaint.setTextSize (dp (19));
		textPaint.setFlags (Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setAntiAlias (true);
		textPaint.setStyle (Style.FILL_AND_STROKE);
		
		strokePaint.setStrokeWidth (3);
		strokePaint.setColor (Color.BLACK);
		strokePaint.setTextAlign (Align.CENTER);
		strokePaint.setTextSize (dp (19));
		strokePaint.setFlags (Paint.FAKE_BOLD_TEXT_FLAG);
		strokePaint.setAntiAlias (true);
		strokePaint.setStyle (Style.STROKE);
		
		titlePaint.setColor (Color.WHITE);
		titlePaint.setTextAlign (Align.CENTER);
		titlePaint.setTextSize (dp (23));
		titlePaint.setFlags (Paint.FAKE_BOLD_TEXT_FLAG);
		titlePaint.setStyle (Style.FILL_AND_STROKE);
		titlePaint.setAntiAlias (true);
		
		borderPaint.setColor (0x99C35817);
		borderPaint.setAntiAlias (true);

		backgroundPaint.setColor (Color.BLACK);
		backgroundPaint.setStyle (Style.FILL_AND_STROKE);
		backgroundPaint.setAntiAlias (true);
		
		renderer = new BitmapAnimator ();
		renderer.start ((byte) 0, 0);
	}

	ArrayList <String> lines = new ArrayList <String> ();
	
	String titleText;

	public DialogCustom current;
	
	String title, message;
	
	public final void show (String title, String message)
	{
		showWithType (0, title, message);
	}
	
	/**
	 * Only stores the inputs and queues the show. The drawn title and lines come from titleText
	 * and lines, which only layoutText refreshes, so new text appears only after layoutText runs
	 * again. Type 1 adds the bonus notice in onDraw.
	 */
	public final void showWithType (int type, String title, String message)
	{
		this.type = type;
		this.title = title;
		this.message = message;
		
		current = this;
		
		activity.runOnUiThread (new DialogShowTask (this));
	}
	
	ScaledImage image;
	
	BitmapAnimator renderer;
	
	int width, height;

	int type;

	final int buttonId = 100;
	
	private static int measureText (Paint paint, String what)
	{
		Rect bounds = new Rect ();
		paint.getTextBounds (what, 0, what.length (), bounds);
		return bounds.width ();
	}
	
	@Override
	protected void onSizeChanged (int newWidth, int newHeight, int prevWidth, int prevHeight)
	{
		super.onSizeChanged (newWidth, newHeight, prevWidth, prevHeight);
		
		// Only the first size is used: width and height are fixed then, and later size changes do
		// not redo the layout.
		if (!initialized)
		{
			width = newWidth;
			height = newHeight;
	
			setBackgroundColor (0xAA000000);
	
			// The backdrop takes clicks with this listener, so taps outside the button are
			// consumed, and onClick ignores them because their id is not buttonId.
			setClickable (true);
			setOnClickListener (this);

			button = new Button (activity);
			button.setOnClickListener (this);
			button.setBackgroundColor (0);
			
			
			image = new ScaledImage ();
			image.bitmap = game.panelImage.getBitmap ();
			image.setTargetSize (image.bitmap.getWidth (), image.bitmap.getHeight ());

			buttonParams = new LayoutParams (image.bitmap.getWidth (), image.bitmap.getHeight ());

			button.setLayoutParams (buttonParams);
			button.setId (buttonId);

			// Must follow the button and image setup, since layoutText writes buttonParams margins
			// and reads image.targetSize.
			layoutText ();

			initialized = true;
		}
	}

	RelativeLayout.LayoutParams buttonParams;
	
	int padding;
	
	int textWidth;

	final float density;
	{
		// Runs with the field initializers, after super() has set the context and before the
		// constructor body, so dp calls there see a set density.
		density = getContext ().getResources ().getDisplayMetrics().density;
	}

	// Scales a size by the screen diagonal in inches
	private int dp (int pixels)
	{
		DisplayMetrics metrics = new DisplayMetrics ();
		activity.getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
		double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		// Example: density 2 on a 3 by 4 inch screen gives a diagonal of 5, so dp(19) = 19 * 2 * 1
		// + 0.5, truncated to 38; a 10 inch diagonal gives 76.
		return (int)(pixels * density * (screenInches / 5) + .5);
	}

	public Button button;
	
	Paint textPaint = new Paint (Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint strokePaint = new Paint (Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint backgroundPaint = new Paint (Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint borderPaint = new Paint (Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint titlePaint = new Paint (Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

	RectF bodyRect, titleRect;
	
	int titleHeight, contentTop, contentHeight;
	
	/**
	 * Derives all geometry onDraw needs from width, height, title, message and image, so it must
	 * run after onSizeChanged has set them. The attach task is queued to the main thread, not run
	 * here.
	 */
	public final void layoutText ()
	{
		handler.post (new DialogAttachTask (this));
		
		titleHeight = game.scaleHeight (25);

		padding = game.scaleWidth (50);
		
		textWidth = width - padding;
		
		int start = 0;
		
		titleText = title;
		
		if (message != null)
		{
			ArrayList <String> list = lines;
			Paint paint = textPaint;
			String text = message;
			int maxWidth = textWidth;
			
			StringBuffer textBuffer = new StringBuffer (text);
			StringBuffer wordBuffer = new StringBuffer ();
			StringBuffer lineBuffer = new StringBuffer ();
			
			list.clear ();
			
			int gap = game.scaleWidth (20);

			// Word-wrap the message into lines that fit the dialog width
			for (int i = start; i < textBuffer.length (); i++) 
			{
				// A newline ends the current line: if the line plus the pending word would reach
				// the limit they are emitted as two lines, otherwise as one, and both buffers
				// restart.
				if (textBuffer.charAt (i) == '\n')
				{
					if (measureText (paint, lineBuffer.toString () + " " + wordBuffer.toString ()) >= maxWidth - gap)
					{
						list.add (lineBuffer.toString ());
						lineBuffer.delete (0, lineBuffer.length ());
						list.add (wordBuffer.toString ());
						wordBuffer.delete (0, wordBuffer.length ());
					}
					else
					{
						// There is no space between the line and the word here, but the line
						// already ends with the space added after each word below.
						list.add (lineBuffer.toString () + wordBuffer.toString ());
						lineBuffer.delete (0, lineBuffer.length ());
						wordBuffer.delete (0, wordBuffer.length ());
					}
				}
				else if (textBuffer.charAt (i) == ' ')
				{
					// A word that would overflow flushes the line first and starts the next one;
					// words longer than the limit are never split. Example: for "one two three"
					// where only the last word overflows, the line grows to "one two " and the
					// final check emits "one two " and "three".
					if (measureText (paint, lineBuffer.toString () + " " + wordBuffer.toString ()) >= maxWidth - gap)
					{
						list.add (lineBuffer.toString ());
						lineBuffer.delete (0, lineBuffer.length ());
					}

					lineBuffer.append (wordBuffer + " ");
					wordBuffer.delete (0, wordBuffer.length ());
				}
				else
				{
					wordBuffer.append (textBuffer.charAt (i));
				}
			}

			// Handles what remains after the last character with the same fit test, so the last
			// word is kept without a trailing space or newline.
			if (measureText (paint, lineBuffer.toString () + " " + wordBuffer.toString ()) >= maxWidth - gap)
			{
				list.add (lineBuffer.toString ());
				list.add (wordBuffer.toString ());
			}
			else
			{
				list.add (lineBuffer.toString () + wordBuffer.toString ());
			}
			
			// Example: if scaleHeight(60) returns 60, titleHeight is 25, the panel is 100 tall and
			// three lines use size 40, the height is 60 + 25 + 100 + 120 = 305.
			contentHeight = (int) (game.scaleHeight (60) + titleHeight + image.targetSize.y + lines.size () * textPaint.getTextSize ());
		}
		else
		{
			lines.clear ();
			// Without a message, five text rows are reserved, matching the bonus text onDraw
			// places at rows 0, 2 and 4.
			contentHeight = (int) (game.scaleHeight (60) + titleHeight + image.targetSize.y + 5 * textPaint.getTextSize ());
		}
		
		contentTop = (height - contentHeight) / 2;
		
		renderer.scale = textWidth * 1.1f / game.glowImage.getWidth ();
		renderer.drawScale = contentHeight * 1.500f / game.glowImage.getHeight ();
				
		// Places the OK panel at the content bottom, lifted by a small margin and centred; the
		// image uses the same point so it lines up with the button.
		buttonParams.topMargin = contentTop + contentHeight - image.targetSize.y - game.scaleHeight (10);
		buttonParams.leftMargin = width / 2 - buttonParams.width / 2;
		
		image.position.set (buttonParams.leftMargin, buttonParams.topMargin);
		
		bodyRect = new RectF (padding, contentTop, textWidth, contentTop + contentHeight);
		titleRect = new RectF (padding, contentTop, textWidth, contentTop + titleHeight);
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		super.onDraw (canvas);
				
		// Draw order sets layering: body, glow, title bar, title, bonus text, OK panel, OK label,
		// then the message lines on top.
		canvas.drawRoundRect (bodyRect, game.scaleWidth (10), game.scaleWidth (10), backgroundPaint);
		
		{
			canvas.save ();
			renderer.draw (canvas, game.glowImage.getBitmap (), (width - textWidth) / 2 - game.scaleHeight (10), contentTop - game.scaleHeight (50), textWidth, contentHeight);
			canvas.restore ();
		}

		canvas.drawRoundRect (titleRect, game.scaleWidth (10), game.scaleWidth (10), borderPaint);

		canvas.drawText (titleText, width / 2, contentTop + titleHeight - game.scaleHeight (5), titlePaint);
		
		int textY = contentTop + titleHeight + game.scaleHeight (30);
		
		if (type == 1)
		{
			{
				canvas.drawText ("Claim your Bonus ", width / 2,
						textY,
						textPaint);
			}
			
			{
				canvas.drawText (game.platform2.freeCoins + " Coins in " + GameContext.formatDuration (game.bonusSecondsLeft) + ".", width / 2,
						
						textY + textPaint.getTextSize () * 2,
						textPaint);
			}
			
			{
				canvas.drawText ("Note: Increase the coin bonus by reaching higher waves.", width / 2,
						
						textY + textPaint.getTextSize () * 4,
						textPaint);
			}
		}

		if (image.bitmap != null)
		{
			canvas.drawBitmap (image.bitmap, image.position.x, image.position.y, textPaint);
		}
		
		{
			canvas.drawText ("OK", 
					image.position.x + image.targetSize.x / 2,
					image.position.y + image.targetSize.y / 2 + textPaint.getTextSize () / 2 - game.scaleHeight (7),
					textPaint);
		}
		
		for (int i = 0; i < lines.size (); i++)
		{
			canvas.drawText (lines.get (i), width / 2, textY + textPaint.getTextSize () * i, textPaint);
		}
		
		// Requests the next frame at once, so the view redraws continuously and the bonus
		// countdown stays current.
		invalidate ();
	}

	@Override
	public void onClick (View v)
	{
		String text = "View Id: " + v.getId ();
		
		switch (v.getId ())
		{
		case buttonId:
		{
			handler.post (new DialogDetachTask (this));
						
			break;
		}
		}
	}
}
