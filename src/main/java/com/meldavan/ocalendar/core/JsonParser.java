/*
 * Turns the JSON text for one day into a DayInfo. Everything is read from a top-level "DAY"
 * object, and each known key is used only when it is present and non-empty. Its text is trimmed
 * and passed through stripHtml before the matching DayInfo setter, so missing keys leave defaults.
 * A nested value that should be an object or array but is not aborts the whole parse with null, as
 * does a JSONException. Input without "DAY" yields an empty DayInfo. The "CHTEN" text goes to
 * ChtenParser, whose entries become one Section of Items.
 */
package com.meldavan.ocalendar.core;

import android.text.Html;
import android.text.TextUtils;

import com.meldavan.ocalendar.ChtenParser;
import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.data.Icon;
import com.meldavan.ocalendar.data.Item;
import com.meldavan.ocalendar.data.MidnightDate;
import com.meldavan.ocalendar.data.Note;
import com.meldavan.ocalendar.data.Section;
import com.meldavan.ocalendar.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Null or empty input is returned unchanged; otherwise Html.fromHtml renders the markup,
     * dropping tags and decoding entities, and the plain text is returned.
     */
    private String stripHtml(final String value) {
        return !TextUtils.isEmpty(value) ? Html.fromHtml(value.trim()).toString() : value;
    }

    public DayInfo parse(final String json) {
        // Null or empty text gives null at once, the same result the failure paths below return,
        // without logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            DayInfo dayInfo = new DayInfo();
            Log.debug("JsonParser", "parsing " + json);

            // Malformed text throws JSONException here, which the outer catch turns into null.
            JSONObject object = new JSONObject(json);
            if (object.has("DAY")) {
                JSONArray array;
                JSONObject day = object.optJSONObject("DAY");
                // optJSONObject gives null when "DAY" holds something other than an object, such
                // as a string, and that discards the whole result.
                if (day == null) {
                    return null;
                }
                if (day.has("TEXT")) {
                    String textValue = day.optString("TEXT");
                    if (!TextUtils.isEmpty(textValue)) {
                        // The comment alone gets a further replaceAll pass after markup removal;
                        // the other top-level text fields keep their line breaks.
                        dayInfo.setComment(stripHtml(textValue.trim()).replaceAll("\r&|\n$", ""));
                    }
                }
                if (day.has("POST")) {
                    String val = day.optString("POST");
                    if (!TextUtils.isEmpty(val)) {
                        // Each has-flag is set only together with its value, so it stays false
                        // when the key is missing or empty.
                        dayInfo.setHasSubtitle(true);
                        dayInfo.setSubtitle(stripHtml(val.trim()));
                    }
                }
                if (day.has("PRAZDNIK")) {
                    String val = day.optString("PRAZDNIK");
                    if (!TextUtils.isEmpty(val)) {
                        dayInfo.setHasSummary(true);
                        dayInfo.setSummary(stripHtml(val.trim()));
                    }
                }

                /* DATE holds SEDMITZA, YEAR (minus 1900),
                OLD and NEW dates with MONTH (minus 1) and DAY
                 */
                if (day.has("DATE")) {
                    JSONObject dateObject = day.optJSONObject("DATE");
                    if (dateObject == null) {
                        return null;
                    }
                    if (dateObject.has("SEDMITZA")) {
                        String val = dateObject.optString("SEDMITZA");
                        if (!TextUtils.isEmpty(val)) {
                            dayInfo.setTextSet(true);
                            dayInfo.setText(stripHtml(val.trim()));
                        }
                    }
                    // Example: YEAR 2020 with NEW MONTH 3 and DAY 14 gives MidnightDate(120, 2,
                    // 14, 0, 0, 0). A missing YEAR leaves year at 0, and optInt yields 0 for a
                    // non-numeric value, so such a YEAR becomes -1900.
                    int year = 0;
                    if (dateObject.has("YEAR")) {
                        year = dateObject.optInt("YEAR") - 1900;
                    }
                    if (dateObject.has("OLD")) {
                        JSONObject old = dateObject.optJSONObject("OLD");
                        if (old == null) {
                            return null;
                        }
                        int oldMonth = 0;
                        int oldDay = 0;
                        if (old.has("MONTH")) {
                            oldMonth = old.optInt("MONTH") - 1;
                        }
                        if (old.has("DAY")) {
                            oldDay = old.optInt("DAY");
                        }

                        // OLD and NEW share the same year, and their time fields are zero. OLD
                        // goes to setDate and NEW to setCalendarDate. A missing MONTH or DAY stays
                        // 0 rather than being offset.
                        MidnightDate oldDate = new MidnightDate(year, oldMonth, oldDay, 0, 0, 0);
                        dayInfo.setDate(oldDate);
                    }

                    if (dateObject.has("NEW")) {
                        JSONObject newJ = dateObject.optJSONObject("NEW");
                        if (newJ == null) {
                            return null;
                        }
                        int newMonth = 0;
                        int newDay = 0;
                        if (newJ.has("MONTH")) {
                            newMonth = newJ.optInt("MONTH") - 1;
                        }
                        if (newJ.has("DAY")) {
                            newDay = newJ.optInt("DAY");
                        }
                        MidnightDate newDate = new MidnightDate(year, newMonth, newDay, 0, 0, 0);
                        dayInfo.setCalendarDate(newDate);
                    }
                }
                // The text is cleaned in three passes. The first removes runs of five or more
                // digits and every character outside the kept class of Cyrillic а-я and А-Я,
                // digits and the listed punctuation. The second turns each "," between quoted
                // parts into a blank line, and the third drops a quote at the very start or end.
                // Example: "\"мир\",\"дом\"" becomes мир, two newlines, дом.
                if (day.has("THEOPHAN")) {
                    String val = day.optString("THEOPHAN");
                    if (!TextUtils.isEmpty(val)) {
                        dayInfo.setFooter(
                                stripHtml(val.trim())
                                        .replaceAll(
                                                "\\d{5,}|[[^а-я]&&[^А-Я]&&[^0-9]&&[^ ,.?!()\"-:;]]",
                                                ""
                                        )
                                        .replaceAll("\",\"", "\n\n")
                                        .replaceAll("^\"|\"$", "")
                        );
                    }
                }
                if (day.has("TRAPEZA")) {
                    String val = day.optString("TRAPEZA");
                    if (!TextUtils.isEmpty(val)) {
                        dayInfo.setNotice(stripHtml(val.trim()));
                    }
                }
                if (day.has("ICONS")) {
                    // An ICONS value that is not an array, or any element that is not an object,
                    // makes the method return null and drops everything already parsed.
                    array = day.optJSONArray("ICONS");
                    if (array == null) {
                        return null;
                    }
                    final int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject img = array.optJSONObject(i);
                        if (img == null) {
                            return null;
                        }
                        Icon imgObj = new Icon();
                        // Keys map to setters as title to url, small to caption, big to
                        // description and huge to alt; each Icon is added even when all four keys
                        // are absent.
                        if (img.has("title")) {
                            String val = img.optString("title");
                            if (!TextUtils.isEmpty(val)) {
                                imgObj.setUrl(stripHtml(val.trim()));
                            }
                        }
                        if (img.has("small")) {
                            String val = img.optString("small");
                            if (!TextUtils.isEmpty(val)) {
                                imgObj.setCaption(stripHtml(val.trim()));
                            }
                        }
                        if (img.has("big")) {
                            String val = img.optString("big");
                            if (!TextUtils.isEmpty(val)) {
                                imgObj.setDescription(stripHtml(val.trim()));
                            }
                        }
                        if (img.has("huge")) {
                            String val = img.optString("huge");
                            if (!TextUtils.isEmpty(val)) {
                                imgObj.setAlt(stripHtml(val.trim()));
                            }
                        }
                        dayInfo.addIcon(imgObj);
                    }
                }
                if (day.has("MOLITVY")) {
                    array = day.optJSONArray("MOLITVY");
                    if (array == null) {
                        return null;
                    }
                    final int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject mol = array.optJSONObject(i);
                        if (mol == null) {
                            return null;
                        }
                        Note molObj = new Note();
                        if (mol.has("TITLE")) {
                            String val = mol.optString("TITLE");
                            if (!TextUtils.isEmpty(val)) {
                                molObj.setHeading(stripHtml(val.trim()));
                            }
                        }
                        if (mol.has("TEXT")) {
                            String val = mol.optString("TEXT");
                            if (!TextUtils.isEmpty(val)) {
                                // The note body loses every carriage return and line feed, which
                                // joins its lines together.
                                molObj.setBody(stripHtml(val.trim()).replaceAll("\r|\n", ""));
                            }
                        }
                        if (mol.has("MP3")) {
                            JSONObject mp3 = mol.optJSONObject("MP3");
                            if (mp3 == null) {
                                return null;
                            }
                            if (mp3.has("FILE")) {
                                String val = mp3.optString("FILE");
                                if (!TextUtils.isEmpty(val)) {
                                    // The FILE value is only trimmed, not passed through
                                    // stripHtml, so any markup or entities in it stay as they are.
                                    molObj.setLink(val.trim());
                                }
                            }
                        }
                        dayInfo.addNote(molObj);
                    }
                }
                if (day.has("CHTEN")) {
                    String val = day.optString("CHTEN");
                    if (!TextUtils.isEmpty(val)) {
                        Section section = new Section();
                        List<Item> items = new ArrayList<Item>();
                        // Each ChtenParser entry becomes one Item with the same name and value,
                        // and all of them go into a single new Section that is appended to the
                        // day's sections.
                        for (ChtenParser.Entry currentEntry : new ChtenParser().parse(val.trim())) {
                            Item item = new Item();
                            item.setName(currentEntry.getName());
                            item.setValue(currentEntry.getValue());
                            items.add(item);
                        }
                        section.setItems(items);
                        dayInfo.getSections().add(section);
                    }
                }
            }
            return dayInfo;
        } catch (JSONException e) {
            Log.error("JsonParser", "error", e);
            Log.warning(
                    "JsonParser", e.getCause() + "\n" + e.getMessage()
            );
            return null;
        }
    }
}
