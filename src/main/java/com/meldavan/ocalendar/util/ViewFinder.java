/*
 * Caches child lookups in the parent's tag as a SparseArray keyed by view id, so later lookups
 * skip findViewById.
 */
package com.meldavan.ocalendar.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewFinder {

  @SuppressWarnings("unchecked")
  public static <T extends View> T findCachedView(View parent, int id) {
    // The parent's tag must be null or this SparseArray. A miss is stored as null and searched
    // again on the next call.
    SparseArray<View> views = (SparseArray<View>) parent.getTag();
    if (views == null) {
      views = new SparseArray();
      parent.setTag(views);
    }

    View foundView = views.get(id);
    if (foundView == null) {
      foundView = parent.findViewById(id);
      views.put(id, foundView);
    }
    return (T) foundView;
  }


  public static TextView findTextView(View parent, int id) {
    return findCachedView(parent, id);
  }

}
