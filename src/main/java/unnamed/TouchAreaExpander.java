/*
 * Enlarges the touchable area of a view by padding on each side and installs a TouchDelegate that
 * forwards touches inside that area to the delegate view. Each padding passes through
 * Utils.getScaledSize before it is applied.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.heyzap.internal.Utils;

public final class TouchAreaExpander implements Runnable {
   final View view;
   final Context context;
   final int leftPadding;
   final int topPadding;
   final int rightPadding;
   final int bottomPadding;
   final View delegateView;

   public TouchAreaExpander(View view, Context context, int leftPadding, int topPadding, int rightPadding, int bottomPadding, View delegateView) {
      this.view = view;
      this.context = context;
      this.leftPadding = leftPadding;
      this.topPadding = topPadding;
      this.rightPadding = rightPadding;
      this.bottomPadding = bottomPadding;
      this.delegateView = delegateView;
   }

   @Override
   public final void run() {
      Rect hitRect = new Rect();
      // getHitRect reports the bounds from the last layout, so this needs a laid-out view; being a
      // Runnable, it can be posted to run after layout.
      this.view.getHitRect(hitRect);
      // Top and left move outward by subtraction, right and bottom by addition; for example a hit
      // rect (0,0,100,50) with every scaled padding 20 becomes (-20,-20,120,70).
      hitRect.top -= Utils.getScaledSize(this.context, this.topPadding);
      hitRect.right += Utils.getScaledSize(this.context, this.rightPadding);
      hitRect.bottom += Utils.getScaledSize(this.context, this.bottomPadding);
      hitRect.left -= Utils.getScaledSize(this.context, this.leftPadding);
      this.view.setTouchDelegate(new TouchDelegate(hitRect, this.delegateView));
   }
}
