/*
 * Shows the day's icon bitmaps in an OGallery and keeps exactly one item marked active: the
 * selected one. The adapter builds a fresh ImageViewWithState per position and marks it from the
 * gallery's selected position. The selection listener re-marks the views already on screen and
 * sets the title from the Icon at the same index. Both lists come from the intent; icons has to
 * hold at least as many entries as bitmaps, or icons.get throws IndexOutOfBoundsException.
 */
package com.meldavan.ocalendar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.meldavan.ocalendar.data.Icon;
import com.meldavan.ocalendar.data.ImageViewWithState;
import com.meldavan.ocalendar.data.OGallery;

import java.util.ArrayList;

/**
 * The day's icons in a gallery, opened at "num", with the selected icon's title below. "icons"
 * holds the bitmaps, entry i for entry i of "icons_wo_bitmaps".
 */
public class IconsActivity extends TitledActivity {
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<Icon> icons;
    private OGallery gallery;
    private TextView titleView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.icons);
        bitmaps = getIntent().getParcelableArrayListExtra("icons");
        icons = (ArrayList<Icon>) getIntent().getSerializableExtra("icons_wo_bitmaps");
        titleView = (TextView) findViewById(R.id.icon_title);
        gallery = (OGallery) findViewById(R.id.gallery);
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() {
                // The bitmaps list alone decides how many items there are.
                return bitmaps.size();
            }

            public Object getItem(int position) {
                return bitmaps.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageViewWithState view = new ImageViewWithState(IconsActivity.this);
                // Each view takes the full height, and its width follows the bitmap's shape
                // because adjustViewBounds keeps the aspect ratio.
                view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setAdjustViewBounds(true);
                view.setImageBitmap(bitmaps.get(position));
                // Views built after a selection change get the right mark here, since showSelected
                // only reaches the children that are on screen.
                view.setActive(position == gallery.getSelectedItemPosition());
                return view;
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showSelected(view, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The selection is made after the adapter and listener are set, so the opening icon is
        // marked and titled the same way as a later choice. Without "num" the gallery opens at the
        // first icon.
        gallery.setSelection(getIntent().getIntExtra("num", 0));
    }

    /**
     * The selected item becomes the active one and its title shows.
     */
    private void showSelected(View selectedView, int position) {
        // Only laid-out children are walked; the others get their mark when getView builds them.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View child = gallery.getChildAt(i);
            ((ImageViewWithState) child).setActive(child == selectedView);
        }
        titleView.setText(icons.get(position).getUrl());
    }
}
