/*
 * A GridView that, when expanded, measures itself at the full height of all its rows and writes
 * that height into its layout params. When not expanded, it measures as usual.
 */
package com.meldavan.ocalendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableGridView extends GridView {
  boolean expanded;

  public ExpandableGridView(Context context) {
    super(context);
    expanded = false;
  }

  public ExpandableGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    expanded = false;
  }

  public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    expanded = false;
  }

  public boolean getExpanded() {
    return expanded;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (getExpanded()) {
      // The bound is shifted right by two because a MeasureSpec keeps its mode in the top two
      // bits. AT_MOST with this bound lets the grid grow as tall as its content.
      int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
          MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
      ViewGroup.LayoutParams params = getLayoutParams();
      // This needs layout params, which exist once the view has a parent. setExpanded does not
      // request a layout, so a change shows at the next measure pass.
      params.height = getMeasuredHeight();
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

}
