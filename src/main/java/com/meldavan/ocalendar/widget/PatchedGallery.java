/*
 * A Gallery whose fling moves one item, in the direction of the drag, with an animation duration
 * derived from fling speed. Scrolling resets the duration to 600 ms.
 */
package com.meldavan.ocalendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PatchedGallery extends Gallery {

  public PatchedGallery(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PatchedGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PatchedGallery(Context context) {
    super(context);
  }


  private boolean isMovingRight(MotionEvent start, MotionEvent finish) {
    return finish.getX() > start.getX();
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Speed is clamped to 1000 to 2500 px/s and mapped to 500000/(v-600) ms, floored. For example,
    // 1000 gives 1250 ms and 2500 gives 263 ms.
    final float MAX_VELOCITY = 2500;
    final float MIN_VELOCITY = 1000;
    final int MIN_SPEED = 600;


    velocityX = Math.abs(velocityX);
    if (velocityX > MAX_VELOCITY) {
      velocityX = MAX_VELOCITY;
    } else if (velocityX < MIN_VELOCITY) {
      velocityX = MIN_VELOCITY;
    }

    final int speed = (int) Math.floor(1 / (velocityX - MIN_SPEED) * 500000);

    setAnimationDuration(speed);

    // A rightward drag sends DPAD_LEFT, moving to the previous item; a leftward drag sends
    // DPAD_RIGHT.
    final int keyCode = isMovingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
        : KeyEvent.KEYCODE_DPAD_RIGHT;

    onKeyDown(keyCode, null);

    // super.onFling is never called, so a fling moves at most one item.
    return true;
  }

  
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    setAnimationDuration(600);
    return super.onScroll(e1, e2, distanceX, distanceY);
  }
}
