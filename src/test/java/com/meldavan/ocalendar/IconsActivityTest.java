/*
 * Opens the icon gallery from the second thumbnail of a served day. It checks that the gallery
 * starts on that icon, shows its title and the day header, and marks only the selected view
 * active. Idling the main looper after setup and after each selection lets the gallery's posted
 * selection callbacks run before the title and states are read.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavan.ocalendar.data.ImageViewWithState;
import com.meldavan.ocalendar.data.OGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class IconsActivityTest {

    @Test
    public void thumbnailOpensTheGalleryOnItsIcon() throws Exception {
        TestDays days = new TestDays();
        try {
            DayActivity day = days.openServedDay();
            ((LinearLayout) day.findViewById(R.id.icons_list)).getChildAt(1).performClick();
            IconsActivity icons = Robolectric.buildActivity(IconsActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            OGallery gallery = (OGallery) icons.findViewById(R.id.gallery);
            TextView title = (TextView) icons.findViewById(R.id.icon_title);
            assertEquals(1, gallery.getSelectedItemPosition());
            assertEquals("Икона вторая", title.getText().toString());
            assertEquals(DayScreenTest.text(day, R.id.day_of_month_new),
                    ((TextView) icons.findViewById(R.id.day_of_month_new)).getText().toString());
            assertTrue(((ImageViewWithState) gallery.getSelectedView()).isActive());

            gallery.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Икона первая", title.getText().toString());
            ImageViewWithState first = (ImageViewWithState) gallery.getSelectedView();
            assertTrue(first.isActive());
            // Only the selected image is active, and every other child the gallery holds is
            // checked as inactive.
            for (int i = 0; i < gallery.getChildCount(); i++) {
                if (gallery.getChildAt(i) != first) {
                    assertFalse(((ImageViewWithState) gallery.getChildAt(i)).isActive());
                }
            }
        } finally {
            days.stop();
        }
    }
}
