/*
 * Turns a readings text with light HTML markup into a list of name/value entries, in the order of
 * the text. parse keeps no state between calls, so one parser can be reused.
 */
package com.meldavan.ocalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a day's readings (CHTEN) into entries: one per line or <br>, other markup dropped. A
 * reading's name is its label, the text before the first ':', and its value the rest.
 */
public class ChtenParser {

    public static class Entry {
        private final String name;
        private final String value;

        Entry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A null text throws NullPointerException at the first replaceAll.
     */
    public List<Entry> parse(String text) {
        List<Entry> entries = new ArrayList<Entry>();
        // Every br tag, in any letter case and with or without a slash, becomes a newline before
        // the remaining tags are removed, so the line breaks survive.
        String plain = text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        // A run of CR and LF characters counts as one split, and lines that are blank after
        // trimming are skipped.
        for (String reading : plain.split("[\r\n]+")) {
            reading = reading.trim();
            if (reading.length() == 0) {
                continue;
            }
            // Only the first colon splits: "Gospel: John 1:1-14" gives the name "Gospel" and the
            // value "John 1:1-14". A line with no colon gets an empty name.
            int colon = reading.indexOf(':');
            if (colon < 0) {
                entries.add(new Entry("", reading));
            } else {
                entries.add(new Entry(reading.substring(0, colon).trim(), reading.substring(colon + 1).trim()));
            }
        }
        return entries;
    }
}
