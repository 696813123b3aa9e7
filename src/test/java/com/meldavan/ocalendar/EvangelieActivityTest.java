/*
 * Checks the readings screen reached from a served day's button, and the ChtenParser rules that
 * split a readings string into named entries. The first test reuses the day that TestDays opens
 * and compares the headers carried over to the readings screen; the second feeds the parser one
 * string that mixes tags, break forms and a line without a label.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static com.meldavan.ocalendar.TestDays.text;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvangelieActivityTest {

    @Test
    public void readingsOpenFromTheDay() throws Exception {
        TestDays days = new TestDays();
        try {
            DayActivity day = days.openServedDay();
            day.findViewById(R.id.read_evangelie).performClick();
            EvangelieActivity readings = Robolectric.buildActivity(EvangelieActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();

            // The readings screen repeats the day's old-style header and week, and shows one note
            // per reading in served order.
            assertEquals(DayScreenTest.text(day, R.id.day_of_month_old), text(readings.getWindow().getDecorView(), R.id.day_of_month_old));
            assertEquals("Седмица 33-я", text(readings.getWindow().getDecorView(), R.id.week));
            LinearLayout content = (LinearLayout) readings.findViewById(R.id.content);
            assertEquals(2, content.getChildCount());
            assertEquals("Ап.", text(content.getChildAt(0), R.id.note_heading));
            assertEquals("Деян. 19, 1-8", text(content.getChildAt(0), R.id.note_body));
            assertEquals("Ев.", text(content.getChildAt(1), R.id.note_heading));
            assertEquals("Ин. 1, 29-34", text(content.getChildAt(1), R.id.note_body));
        } finally {
            days.stop();
        }
    }

    @Test
    public void chtenParserRules() {
        // Breaks in any case and with or without a slash split the text; tags are dropped but link
        // text is kept, blank pieces are skipped, text before a colon becomes the name, and a
        // piece with no colon keeps an empty name.
        List<ChtenParser.Entry> entries = new ChtenParser().parse(
                "<p>Утр.: <a href=\"x\">Ин. 21, 1-14</a></p><BR />\n \r\nАп.:Деян. 1, 1-8<br>Ев. без метки\n<br/>  ");
        assertEquals(3, entries.size());
        assertEquals("Утр.", entries.get(0).getName());
        assertEquals("Ин. 21, 1-14", entries.get(0).getValue());
        assertEquals("Ап.", entries.get(1).getName());
        assertEquals("Деян. 1, 1-8", entries.get(1).getValue());
        assertEquals("", entries.get(2).getName());
        assertEquals("Ев. без метки", entries.get(2).getValue());
    }
}
