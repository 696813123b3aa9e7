/*
 * An ImageView carrying one extra boolean, active, that callers set and read; it starts false and
 * does not by itself change how the view draws.
 */
package com.meldavan.ocalendar.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewWithState extends ImageView {
	
	private boolean active = false;

	public ImageViewWithState(Context context) {
		super(context);
	}

	public ImageViewWithState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewWithState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
