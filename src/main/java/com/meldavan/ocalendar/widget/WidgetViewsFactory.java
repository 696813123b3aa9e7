/*
 * Backs a widget list with one plain text row per paragraph. The text is read from the intent
 * once, in the constructor. onCreate and onDataSetChanged only re-split that same text, so new
 * text needs a new intent for the factory.
 */
package com.meldavan.ocalendar.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.meldavan.ocalendar.R;

/**
 * The rows of LargeWidget's Theophan list: one per paragraph of "LARGE_WIDGET_TEXT", which
 * JsonParser separates with a blank line. A tap on a row goes through the list's template intent.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final String text;
    private String[] paragraphs = new String[0];

    public WidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.text = intent.getStringExtra("LARGE_WIDGET_TEXT");
    }

    public void onCreate() {
        onDataSetChanged();
    }

    public void onDataSetChanged() {
        // The text is trimmed first, so leading or trailing blank lines add no paragraphs. For
        // example, "a", an empty line, "b", a line of spaces and "c" give three rows. No extra
        // means no rows.
        paragraphs = text == null ? new String[0] : text.trim().split("\n\\s*\n");
    }

    public void onDestroy() {
    }

    public int getCount() {
        return paragraphs.length;
    }

    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_row);
        row.setTextViewText(R.id.row_text, paragraphs[position].trim());
        // The empty fill-in merges with the list's template, so every row starts the same intent.
        row.setOnClickFillInIntent(R.id.row_text, new Intent());
        return row;
    }

    public RemoteViews getLoadingView() {
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }
}
