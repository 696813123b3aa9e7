/*
 * Feeds JsonParser small day documents and checks the dates, the cleaned thoughts text, the
 * readings section, and which malformed inputs make parse return null.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldavan.ocalendar.core.JsonParser;
import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.data.Item;
import com.meldavan.ocalendar.data.MidnightDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void datesAreReadWithZeroBasedMonths() {
        DayInfo day = new JsonParser().parse("{\"DAY\":{\"DATE\":{\"YEAR\":2027,\"OLD\":{\"MONTH\":12,\"DAY\":25},\"NEW\":{\"MONTH\":1,\"DAY\":7}}}}");
        // MidnightDate takes years since 1900 and zero-based months, so YEAR 2027 with MONTH 12
        // becomes 127 and 11; the old date goes to getDate and the new one to getCalendarDate.
        assertEquals(new MidnightDate(127, 11, 25, 0, 0, 0), day.getDate());
        assertEquals(new MidnightDate(127, 0, 7, 0, 0, 0), day.getCalendarDate());
    }

    @Test
    public void theophanIsCleanedIntoParagraphs() {
        DayInfo day = new JsonParser().parse("{\"DAY\":{\"THEOPHAN\":\"<b>\\\"Мысль первая, 12345678 abc.\\\",\\\"Мысль вторая!\\\"</b>\"}}");
        // Tags, the digits and the Latin word are removed but the spaces around them stay, and the
        // quoted thoughts become paragraphs joined by a blank line.
        assertEquals("Мысль первая,  .\n\nМысль вторая!", day.getFooter());
    }

    @Test
    public void readingsBecomeOneSection() {
        DayInfo day = new JsonParser().parse("{\"DAY\":{\"CHTEN\":\" Ап.: Рим. 5, 1-10<br>Ев.: Мф. 6, 22-33 \"}}");
        assertEquals(1, day.getSections().size());
        Item gospel = day.getSections().get(0).getItems().get(1);
        assertEquals("Ев.", gospel.getName());
        assertEquals("Мф. 6, 22-33", gospel.getValue());
    }

    @Test
    public void aNonObjectEntryDiscardsTheDay() {
        // A string entry in an object array, a DAY that is not an object, or text that is not JSON
        // all yield null, while a well-formed prayer array gives one note.
        assertNull(new JsonParser().parse("{\"DAY\":{\"PRAZDNIK\":\"x\",\"ICONS\":[{\"title\":\"a\"},\"b\"]}}"));
        assertNull(new JsonParser().parse("{\"DAY\":\"text\"}"));
        assertNull(new JsonParser().parse("not json"));
        assertTrue(new JsonParser().parse("{\"DAY\":{\"MOLITVY\":[{\"TITLE\":\"a\"}]}}").getNotes().size() == 1);
    }
}
