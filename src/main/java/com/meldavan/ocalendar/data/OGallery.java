/*
 * A PatchedGallery that centers its items horizontally.
 */
package com.meldavan.ocalendar.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.meldavan.ocalendar.widget.PatchedGallery;

public class OGallery extends PatchedGallery {
	
    public OGallery(Context context) {
        super(context);
        initGravity();
    }

    public OGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGravity();
    }

    public OGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGravity();
    }
    
	/**
	 * Each constructor calls this after the superclass constructor, so the gravity applies however
	 * the view is built, from code or from a layout.
	 */
	private void initGravity() {
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	/**
	 * Passes scroll events to PatchedGallery unchanged.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
