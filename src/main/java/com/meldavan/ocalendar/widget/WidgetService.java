/*
 * Hands each list-adapter intent, carrying a widget id and footer text, to a new
 * WidgetViewsFactory.
 */
package com.meldavan.ocalendar.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return(new WidgetViewsFactory(this.getApplicationContext(), intent));
  }
}
