/*
 * Builds a per-day table of church-calendar annotations for one year and answers lookups from it.
 * initYear computes Julian-calendar Easter shifted 13 days, derives the movable feasts and fasts
 * from it, and sets fixed feast dates, all as Calendar values in static fields. init then runs
 * fillDayInfo over every day from December 14 of the previous year through January 14 of the next,
 * and stores each DayInfo in a static cache keyed by date. fillDayInfo reads those static dates,
 * so initYear must run first, and getDateInfo and getDatesInterval only find entries after init.
 * All date state is static and shared by every instance, while the holiday list is kept per
 * instance.
 */
package com.meldavan.ocalendar;

import android.content.Context;

import com.meldavan.ocalendar.data.CalendarLabel;
import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.data.DayInfoBase;
import com.meldavan.ocalendar.data.MidnightDate;
import com.meldavan.ocalendar.log.Log;
import com.meldavan.ocalendar.log.NoOpLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class OrthodoxCalendar {

    /**
     * Set by initYear for the year last passed in. The Easter-derived dates and petrovFastEndDate
     * have milliseconds cleared; the fixed-date fields keep whatever milliseconds
     * Calendar.getInstance held.
     */
    private static Calendar easterDate;
    private static Calendar pentecostDate;
    private static Calendar christmasDate;
    private static Calendar circumcisionDate;
    private static Calendar epiphanyDate;
    private static Calendar meetingDate;
    private static Calendar annunciationDate;
    private static Calendar ascensionDate;
    private static Calendar johnBaptistDate;
    private static Calendar apostlesDate;
    private static Calendar transfigurationDate;
    private static Calendar dormitionDate;
    private static Calendar beheadingDate;
    private static Calendar nativityMaryDate;
    private static Calendar exaltationDate;
    private static Calendar protectionDate;
    private static Calendar introductionDate;
    private static Calendar jerusalemEntryDate;
    private static Calendar greatFastStartDate;
    private static Calendar greatFastEndDate;
    private static Calendar petrovFastStartDate;
    private static Calendar petrovFastEndDate;

    /**
     * Filled by init with one DayInfo per day and read by getDateInfo. Nothing in this class
     * removes entries, so a second init for another year adds to it, and put replaces the entry
     * for an equal key.
     */
    private static HashMap<MidnightDate, DayInfoBase> dateInfoCache = new HashMap<MidnightDate, DayInfoBase>();

    /**
     * 1123200000 ms is 13 × 86,400,000, so this adds 13 days of 24 hours as raw milliseconds,
     * unlike the Calendar overloads, which add calendar days.
     */
    public static MidnightDate toNewStyle(MidnightDate oldStyleDate) {
        Log.warning("Machine", "toNewStyle old="+oldStyleDate+", new = " + new MidnightDate(oldStyleDate.getTime() + 1123200000L));
        return new MidnightDate(oldStyleDate.getTime() + 1123200000L);
    }

    /**
     * Inverse of the MidnightDate toNewStyle above: subtracts the same 13 × 86,400,000 ms.
     */
    public static MidnightDate toOldStyle(MidnightDate newStyleDate) {
        Log.warning("Machine", "toOldStyle new="+newStyleDate+", old = " + new MidnightDate(newStyleDate.getTime() - 1123200000L));
        return new MidnightDate(newStyleDate.getTime() - 1123200000L);
    }

    /**
     * Delegates to addThirteenDays, which works on a clone, so the argument is left unchanged.
     */
    public static Calendar toNewStyle(Calendar oldStyleDate) {
        return addThirteenDays(oldStyleDate);
    }

    public static Calendar toOldStyle(Calendar newStyleDate) {
        return subtractThirteenDays(newStyleDate);
    }

    /**
     * Returns Easter for year as a Calendar at local 00:00:00.000, first as a Julian date from the
     * mod-19/4/7 formula, then moved 13 days. Worked for 2023: a=9, b=3, c=0, d=(171+15)%30=6,
     * e=(6+0+36+6)%7=6, res=12, giving day 3 of month index 3 (April); adding 13 gives April 16.
     */
    private static Calendar computeEaster(int year)
    {
             int a = year % 19;
             int b = year % 4;
             int c = year % 7;
             // d and e are float but only ever hold whole numbers, because every operand is an
             // int, so the cast to int below loses nothing.
             float d = (19 * a + 15) % 30;
             float e = (2 * b + 4 * c + 6 * d + 6) % 7;
             int res = (int) (d + e);

             int month;
             int day;
             // res counts days from a March base: above 10 the date is in April (index 3) on day
             // res-9, otherwise in March (index 2) on day res+22. res 10 gives March 32, which
             // after +13 is 45 and rolls over to April 14.
             if (res > 10)
             {
                 day = res - 9;
                 month = 3;
             }
             else
             {
                 month = 2;
                 day = res + 22;
             }
             //Shift by 13 days to the new style
             day += 13;
             // Rollover length is 31 for March and 30 for April, the only months the branches
             // above produce. One subtraction is enough: the largest res is 29+6=35, giving April
             // 26, then 39, which becomes May 9.
             int daysInMonth = 30;
             if (month == 2) {
                 daysInMonth = 31;
             }

             if (day > daysInMonth) {
                 day -= daysInMonth;
                 month++;
             }
            Log.warning("Machine", "easter month = " + month + ", day = " + day+ ", year="+year);
            // getInstance starts from the current time in the default zone; set and the
            // MILLISECOND reset pin it to local midnight, and the clones made in initYear inherit
            // that.
            Calendar easter = Calendar.getInstance();
            easter.set(year, month, day, 0, 0, 0);
            easter.set(Calendar.MILLISECOND, 0);
            return easter;
    }

    /**
     * Needs greatFastStartDate already set by initYear; it clones it so the stored start is
     * untouched. Each case adds 7 minus the DAY_OF_WEEK value, for example a Tuesday (value 3)
     * moves 4 days ahead. Calendar numbers days Sunday 1 through Saturday 7, and a value with no
     * case, such as 7, reaches the null return.
     */
    private static Calendar computeJerusalemEntry() {
        //35 days after the start of the Great Fast, moved forward by a day-of-week offset
        Calendar entry = (Calendar)greatFastStartDate.clone();
        // 39 - 4 is 35 days; since the fast start is Easter minus 49, this base date is Easter
        // minus 14.
        entry.add(Calendar.DATE, 39 - 4);

        switch (entry.get(Calendar.DAY_OF_WEEK))
        {
            case 0:
                return entry;
            case 1:
                entry.add(Calendar.DATE, 6);
                return entry;
            case 2:
                entry.add(Calendar.DATE, 5);
                return entry;
            case 3:
                entry.add(Calendar.DATE, 4);
                return entry;
            case 4:
                entry.add(Calendar.DATE, 3);
                return entry;
            case 5:
                entry.add(Calendar.DATE, 2);
                return entry;
            case 6:
                entry.add(Calendar.DATE, 1);
                return entry;
        }
        return null;
    }

    /**
     * Works on a clone so the caller's Calendar is not changed; add on DATE carries into month and
     * year, so December 25 becomes January 7 of the next year.
     */
    public static Calendar addThirteenDays(Calendar oldStyleCal) {
        Calendar newStyleCal = (Calendar)oldStyleCal.clone();
        newStyleCal.add(Calendar.DATE, 13);
        return newStyleCal;
    }

    /**
     * Same clone-then-add as addThirteenDays with -13, so January 7 becomes December 25 of the
     * previous year.
     */
    public static Calendar subtractThirteenDays(Calendar newStyleCal) {
        Calendar oldStyle = (Calendar)newStyleCal.clone();
        oldStyle.add(Calendar.DATE, -13);
        return oldStyle;
    }

    /**
     * Easter is computed first because Pentecost, the Great Fast, the Petrov fast start and
     * ascensionDate all derive from it. computeJerusalemEntry runs last because it reads
     * greatFastStartDate.
     */
    public static void initYear(int year) {
        Log.debug("Machine", "year="+year);
        easterDate = computeEaster(year);

        // Pentecost is Easter plus 49 days on a clone, leaving easterDate itself unchanged; Easter
        // on April 16 gives June 4.
        pentecostDate = (Calendar)easterDate.clone();
        pentecostDate.add(Calendar.DATE, 49);

        // The fast ends one day before Easter: April 15 for an April 16 Easter.
        greatFastEndDate = (Calendar)easterDate.clone();
        greatFastEndDate.add(Calendar.DATE, -1);
        Log.verbose("Machine", "+++++++++++++greatFastFin=" + greatFastEndDate.get(Calendar.DATE) + "." + greatFastEndDate.get(Calendar.MONTH)+ "." + greatFastEndDate.get(Calendar.YEAR));
        Log.verbose("Machine", "easter.getTime() ="+easterDate.get(Calendar.DATE)+ "."+easterDate.get(Calendar.MONTH)+ "."+easterDate.get(Calendar.YEAR));
        // The start is copied by milliseconds into a fresh Calendar and moved back 48 days, so it
        // is Easter minus 49: April 15 minus 48 is February 26.
        greatFastStartDate = Calendar.getInstance();
        greatFastStartDate.setTimeInMillis(greatFastEndDate.getTimeInMillis());
        greatFastStartDate.add(Calendar.DATE, -48);
        Log.debug("Machine", "+++++++++++++greatFastStart=" + greatFastStartDate);

        // End fixed at July 11 (month index 6); the start below is Pentecost plus 7, i.e. Easter
        // plus 56, so for Easter on April 16 the window runs from June 11 to July 11.
        petrovFastEndDate = Calendar.getInstance();
        petrovFastEndDate.set(year, 6, 11, 0, 0, 0);
        petrovFastEndDate.set(Calendar.MILLISECOND, 0);

        petrovFastStartDate = Calendar.getInstance();
        petrovFastStartDate.setTimeInMillis(pentecostDate.getTimeInMillis());
        petrovFastStartDate.add(Calendar.DATE, 7);

        // Fixed feasts use zero-based months (0 January, 1 February, 3 April, 6 July, 11
        // December). These fields are read only by getHolidays; fillDayInfo finds the same days
        // through its own month and day checks.
        christmasDate = Calendar.getInstance();
        christmasDate.set(year, 0, 7, 0, 0, 0);
        circumcisionDate = Calendar.getInstance();
        circumcisionDate.set(year, 0, 14, 0, 0, 0);
        epiphanyDate = Calendar.getInstance();
        epiphanyDate.set(year, 0, 19, 0, 0, 0);
        meetingDate = Calendar.getInstance();
        meetingDate.set(year, 1, 15, 0, 0, 0);
        annunciationDate = Calendar.getInstance();
        annunciationDate.set(year, 3, 7, 0, 0, 0);

        //Computing ascension - 39 days after easter
        ascensionDate = Calendar.getInstance();
        // For Easter on April 16 this lands on May 25.
        ascensionDate.setTimeInMillis(easterDate.getTimeInMillis());
        ascensionDate.add(Calendar.DATE, 39);

        johnBaptistDate = Calendar.getInstance();
        johnBaptistDate.set(year, 6, 7, 0, 0, 0);
        apostlesDate = Calendar.getInstance();
        apostlesDate.set(year, 6, 12, 0, 0, 0);
        transfigurationDate = Calendar.getInstance();
        transfigurationDate.set(year, 7, 19, 0, 0, 0);
        dormitionDate = Calendar.getInstance();
        dormitionDate.set(year, 7, 28, 0, 0, 0);
        beheadingDate = Calendar.getInstance();
        beheadingDate.set(year, 8, 11, 0, 0, 0);
        nativityMaryDate = Calendar.getInstance();
        nativityMaryDate.set(year, 8, 21, 0, 0, 0);
        exaltationDate = Calendar.getInstance();
        exaltationDate.set(year, 8, 27, 0, 0, 0);
        protectionDate = Calendar.getInstance();
        protectionDate.set(year, 9, 14, 0, 0, 0);
        introductionDate = Calendar.getInstance();
        introductionDate.set(year, 11, 4, 0, 0, 0);

        // fillDayInfo may replace this value later, when it finds a Sunday in its window before
        // Easter.
        jerusalemEntryDate = computeJerusalemEntry();
    }

    /**
     * Must run before getDateInfo or getDatesInterval. Every day is filled with oldStyle true, so
     * each key is the date exactly as built, and afterward the static date fields describe this
     * year.
     */
    public static void init(int year, Context context) {
        // A year above 3000 is reduced by 1900, so 3923 becomes 2023; smaller values are used as
        // given.
        if (year > 3000) {
            year = year - 1900;
        }

        Log.debug("Machine", " INIT start year=" + year);
        initYear(year);

        //goto december year - 1
        for (int i = 14; i < 32; i++) {
            // Covers December 14–31 of the previous year. These days are still compared with this
            // year's Easter-based dates, since initYear ran only for year. The constructor takes
            // year minus 1900 and a zero-based month (11 = December).
            MidnightDate date = new MidnightDate(year - 1 - 1900, 11, i, 0, 0, 0);
            DayInfo dayInfo = new DayInfo(date);
            fillDayInfo(date, dayInfo, true);
            // Each filled DayInfo is stored under its own date; a later init producing an equal
            // key replaces the earlier entry.
            dateInfoCache.put(date, dayInfo);
        }

        // Day is the outer loop and month the inner one, so dates are not visited in calendar
        // order. The jerusalemEntryDate that fillDayInfo leaves behind is therefore the last match
        // in this order, not the latest date.
        for (int j = 1; j < 32; j++) {
            for (int i = 1; i < 13; i++) {
                MidnightDate date = new MidnightDate(year - 1900, i - 1, j, 0, 0, 0);
                DayInfo dayInfo = new DayInfo(date);
                fillDayInfo(date, dayInfo, true);
                dateInfoCache.put(date, dayInfo);
            }
        }

        // Covers January 1–14 of the next year, again compared with this year's movable dates.
        for (int i = 1; i < 15; i++) {
            MidnightDate date = new MidnightDate(year + 1 - 1900, 0, i, 0, 0, 0);
            DayInfo dayInfo = new DayInfo(date);
            fillDayInfo(date, dayInfo, true);
            dateInfoCache.put(date, dayInfo);
        }


        NoOpLogger.log("Machine", " INIT fin ");
    }

    /**
     * Annotates dayInfo in place and returns it. The checks run in a fixed order: weekday, then
     * month-specific fixed feasts and fasts, then the three Easter-based feasts, then date windows
     * around the fast and Easter, so one day can receive several calls to the same setter. The
     * static dates must be set by initYear first, or the clone and compare calls throw
     * NullPointerException.
     */
    private static DayInfo fillDayInfo(MidnightDate date, DayInfo dayInfo, boolean oldStyle) {
        Calendar testCal = Calendar.getInstance();
        testCal.setTime(date);
        // With oldStyle false every check below sees the date moved 13 days ahead, so an old-style
        // December 25 is judged as January 7; init always passes true.
        if (!oldStyle) testCal = addThirteenDays(testCal);
        // Every Wednesday and Friday gets this subtitle before any month or season check runs.
        if (testCal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || testCal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            dayInfo.setSubtitleAndFlag("\u041f\u043e\u0441\u0442\u043d\u044b\u0439 \u0434\u0435\u043d\u044c");
        }

        // Uses Calendar's zero-based month index; for indexes 2, 4 and 5 nothing is set in this
        // chain.
        if (testCal.get(Calendar.MONTH) == 0)//ЯНВАРЬ
        {
            if (testCal.get(Calendar.DATE) == 7) {
                String currentSummary = "\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u043e \u0425\u0440\u0438\u0441\u0442\u043e\u0432\u043e";
                dayInfo.setSummaryAndFlag(currentSummary); //Christmas
            } else if (testCal.get(Calendar.DATE) == 14) {
                String currentSummary = "\u041e\u0431\u0440\u0435\u0437\u0430\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u0435";
                dayInfo.setSummaryAndFlag(currentSummary); //Circumcision
            } else if (testCal.get(Calendar.DATE) == 19) {
                String currentSummary = "\u0421\u0432\u044f\u0442\u043e\u0435 \u0411\u043e\u0433\u043e\u044f\u0432\u043b\u0435\u043d\u0438\u0435. \u041a\u0440\u0435\u0449\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u0430 \u0411\u043e\u0433\u0430 \u0438 \u0421\u043f\u0430\u0441\u0430 \u043d\u0430\u0448\u0435\u0433\u043e \u0418\u0438\u0441\u0443\u0441\u0430 \u0425\u0440\u0438\u0441\u0442\u0430";
                dayInfo.setSummaryAndFlag(currentSummary); //Crezhenie
            }
            // January 1–6 get the same subtitle string used for November 28–30 and all of December
            // below; January 7–18 get a text instead.
            if (testCal.get(Calendar.DATE) < 7) {
                dayInfo.setSubtitleAndFlag("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u0435\u043d\u0441\u043a\u0438\u0439 \u043f\u043e\u0441\u0442");
            }
            if (testCal.get(Calendar.DATE) >= 7 && testCal.get(Calendar.DATE) <= 18) {
                dayInfo.setTextAndFlag("\u0421\u0432\u044f\u0442\u043a\u0438");
            }

        } else if (testCal.get(Calendar.MONTH) == 1)//ФЕВРАЛЬ
        {
            if (testCal.get(Calendar.DATE) == 15) {
                String currentSummary = "\u0421\u0440\u0435\u0442\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u0430 \u041d\u0430\u0448\u0435\u0433\u043e \u0418\u0438\u0441\u0443\u0441\u0430 \u0425\u0440\u0438\u0441\u0442\u0430";
                dayInfo.setSummaryAndFlag(currentSummary); //Meeting
            }

        } else if (testCal.get(Calendar.MONTH) == 3)//АПРЕЛЬ
        {
            if (testCal.get(Calendar.DATE) == 7) {
                String currentSummary = "\u0411\u043b\u0430\u0433\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0435 \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b.";
                dayInfo.setSummaryAndFlag(currentSummary); //annunciation
            }
        } else if (testCal.get(Calendar.MONTH) == 4) {


        } else if (testCal.get(Calendar.MONTH) == 5) {

        } else if (testCal.get(Calendar.MONTH) == 6) {
            if (testCal.get(Calendar.DATE) == 7) {
                dayInfo.setSummaryAndFlag("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u043e \u0447\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0441\u043b\u0430\u0432\u043d\u043e\u0433\u043e \u041f\u0440\u043e\u0440\u043e\u043a\u0430, \u041f\u0440\u0435\u0434\u0442\u0435\u0447\u0438 \u0438 \u041a\u0440\u0435\u0441\u0442\u0438\u0442\u0435\u043b\u044f \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u044f"); //John the BAptist
            }
            if (testCal.get(Calendar.DATE) == 12) {
                String currentSummary = "\u0421\u043b\u0430\u0432\u043d\u044b\u0445 \u0438 \u0432\u0441\u0435\u0445\u0432\u0430\u043b\u044c\u043d\u044b\u0445 \u043f\u0435\u0440\u0432\u043e\u0432\u0435\u0440\u0445\u043e\u0432\u043d\u044b\u0445 \u0430\u043f\u043e\u0441\u0442\u043e\u043b\u043e\u0432 \u041f\u0435\u0442\u0440\u0430 \u0438 \u041f\u0430\u0432\u043b\u0430";
                dayInfo.setSummaryAndFlag(currentSummary); //aposles
            }
        } else if (testCal.get(Calendar.MONTH) == 7) {
            if (testCal.get(Calendar.DATE) == 19) {
                dayInfo.setSummaryAndFlag("\u041f\u0440\u0435\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u0430 \u0411\u043e\u0433\u0430 \u0438 \u0421\u043f\u0430\u0441\u0430 \u043d\u0430\u0448\u0435\u0433\u043e \u0418\u0438\u0441\u0443\u0441\u0430 \u0425\u0440\u0438\u0441\u0442\u0430"); //Tranfiguration
            }
            if (testCal.get(Calendar.DATE) == 28) {
                dayInfo.setSummaryAndFlag("\u0423\u0441\u043f\u0435\u043d\u0438\u0435 \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438"); //Dormition of the Theotokos
            }
            // Strictly between 13 and 28, i.e. August 14–27, so the 28th has only the summary set
            // above.
            if (testCal.get(Calendar.DATE) > 13 && testCal.get(Calendar.DATE) < 28) {
                dayInfo.setSubtitleAndFlag("\u0423\u0441\u043f\u0435\u043d\u0441\u043a\u0438\u0439 \u043f\u043e\u0441\u0442");
            }

        } else if (testCal.get(Calendar.MONTH) == 8) {
            if (testCal.get(Calendar.DATE) == 11) {
                dayInfo.setSummaryAndFlag("\u0423\u0441\u0435\u043a\u043d\u043e\u0432\u0435\u043d\u0438\u0435 \u0433\u043b\u0430\u0432\u044b \u041f\u0440\u043e\u0440\u043e\u043a\u0430, \u041f\u0440\u0435\u0434\u0442\u0435\u0447\u0438 \u0438 \u041a\u0440\u0435\u0441\u0442\u0438\u0442\u0435\u043b\u044f \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u044f \u0418\u043e\u0430\u043d\u043d\u0430"); //beheading
            }
            if (testCal.get(Calendar.DATE) == 21) {
                dayInfo.setSummaryAndFlag("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u043e \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438");
            }
            if (testCal.get(Calendar.DATE) == 27) {
                String currentSummary = "\u0412\u043e\u0437\u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u0427\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0438 \u0416\u0438\u0432\u043e\u0442\u0432\u043e\u0440\u044f\u0449\u0435\u0433\u043e \u041a\u0440\u0435\u0441\u0442\u0430 \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u044f";
                dayInfo.setSummaryAndFlag(currentSummary); //Exaltation
            }
        } else if (testCal.get(Calendar.MONTH) == 9) {
            if (testCal.get(Calendar.DATE) == 14) {
                String currentSummary = "\u041f\u043e\u043a\u0440\u043e\u0432 \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438";
                dayInfo.setSummaryAndFlag(currentSummary); //protection
            }
        } else if (testCal.get(Calendar.MONTH) == 10) {
            // Days 28–30 of month index 10 (November) start the subtitle that continues through
            // all of December and January 1–6.
            if (testCal.get(Calendar.DATE) > 27) {
                dayInfo.setSubtitleAndFlag("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u0435\u043d\u0441\u043a\u0438\u0439 \u043f\u043e\u0441\u0442");
            }
        } else if (testCal.get(Calendar.MONTH) == 11) {
            if (testCal.get(Calendar.DATE) == 4) {
                dayInfo.setSummaryAndFlag("\u0412\u0432\u0435\u0434\u0435\u043d\u0438\u0435 \u0432\u043e \u0445\u0440\u0430\u043c \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438"); //INTRODUCTION
            }
            // Applied to every December day, so December 4 receives both the summary above and
            // this subtitle.
            dayInfo.setSubtitleAndFlag("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u0435\u043d\u0441\u043a\u0438\u0439 \u043f\u043e\u0441\u0442");
        }

        // Easter, Ascension and Pentecost sit at offsets 0, 39 and 49 days, so at most one can
        // match. isSameDay compares only date fields, so testCal's time of day does not matter
        // here.
        if (isSameDay(testCal, easterDate)) {
            Log.debug("BBB", "!!!!!!!!!!!!!!!!!!!!!!!!");
            String currentSummary = "\u0421\u0432\u0435\u0442\u043b\u043e\u0435 \u0425\u0440\u0438\u0441\u0442\u043e\u0432\u043e \u0412\u043e\u0441\u043a\u0440\u0435\u0441\u0435\u043d\u0438\u0435. \u041f\u0430\u0441\u0445\u0430.";
            dayInfo.setSummaryAndFlag(currentSummary); //Easter
        } else if (isSameDay(testCal, pentecostDate)) {

            String currentSummary = "\u0414\u0435\u043d\u044c \u0421\u0432\u044f\u0442\u043e\u0439 \u0422\u0440\u043e\u0438\u0446\u044b. \u041f\u044f\u0442\u0438\u0434\u0435\u0441\u044f\u0442\u043d\u0438\u0446\u0430.";
            dayInfo.setSummaryAndFlag(currentSummary); //Pentecost
        } else if (isSameDay(testCal, ascensionDate)) {

            String currentSummary = "\u0412\u043e\u0437\u043d\u0435\u0441\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u0435";
            dayInfo.setSummaryAndFlag(currentSummary); //Ascension
        }
        logCalendar(testCal, "CURR CALENDAR");
        logCalendar(greatFastStartDate, "greatFastStart CALENDAR");
        // after and before compare full instants and are strict. With both values at midnight, the
        // start day (Easter minus 49) and the end day (Easter minus 1) fail; for Easter on April
        // 16 the subtitle covers February 27 through April 14.
        if (testCal.after(greatFastStartDate) && testCal.before(greatFastEndDate)) {
            dayInfo.setSubtitleAndFlag("\u0412\u0435\u043b\u0438\u043a\u0438\u0439 \u043f\u043e\u0441\u0442");
        }
        // Same strict comparison: with midnight values and Easter on April 16, June 12 through
        // July 10 qualify.
        if (testCal.after(petrovFastStartDate) && testCal.before(petrovFastEndDate)) {
            dayInfo.setSubtitleAndFlag("\u041f\u0435\u0442\u0440\u043e\u0432 \u043f\u043e\u0441\u0442.");
        }
        // Bounds are fast start plus 36 and plus 48, i.e. Easter minus 13 and minus 1. With strict
        // comparisons, only a Sunday 37 to 47 days after the start qualifies, and an 11-day span
        // can hold two Sundays.
        Calendar jerusalemStart = (Calendar) greatFastStartDate.clone();
        jerusalemStart.add(Calendar.DATE, 36);
        Calendar jerusalemEnd = (Calendar) greatFastStartDate.clone();
        jerusalemEnd.add(Calendar.DATE, 48);
        if (testCal.after(jerusalemStart) && testCal.before(jerusalemEnd) && testCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Stores testCal itself, not a copy, into the static field, replacing the value from
            // computeJerusalemEntry; a later match in the same init run replaces it again.
            jerusalemEntryDate = testCal;
            dayInfo.setSummaryAndFlag("\u0412\u0445\u043e\u0434 \u0413\u043e\u0441\u043f\u043e\u0434\u0435\u043d\u044c \u0432 \u0418\u0435\u0440\u0443\u0441\u0430\u043b\u0438\u043c.");
        }

        // Strictly after start minus 7 and before the start, so six days at midnight: February
        // 20–25 for a February 26 start.
        Calendar cheesefareStart = (Calendar) greatFastStartDate.clone();
        cheesefareStart.add(Calendar.DATE, -7);
        if (testCal.after(cheesefareStart) && testCal.before(greatFastStartDate)) {
            dayInfo.setTextAndFlag("\u0421\u0435\u0434\u043c\u0438\u0446\u0430 c\u044b\u0440\u043d\u0430\u044f (\u043c\u0430\u0441\u043b\u0435\u043d\u0438\u0446\u0430) - \u0441\u043f\u043b\u043e\u0448\u043d\u0430\u044f");
        }
        // The six days strictly after Easter: April 17–22 for Easter on April 16.
        Calendar brightWeekEnd = (Calendar) easterDate.clone();
        brightWeekEnd.add(Calendar.DATE, 7);
        if (testCal.after(easterDate) && testCal.before(brightWeekEnd)) {
            dayInfo.setTextAndFlag("\u0421\u0432\u0435\u0442\u043b\u0430\u044f \u0441\u0435\u0434\u043c\u0438\u0446\u0430 - \u0441\u043f\u043b\u043e\u0448\u043d\u0430\u044f");
        }
        // meatWeekStart is the later bound (fast start minus 14) and meatWeekEnd the earlier one
        // (minus 21). The test asks for before the first and after the second, so with a February
        // 26 start this gives February 6–11.
        Calendar meatWeekStart = (Calendar) greatFastStartDate.clone();
        meatWeekStart.add(Calendar.DATE, -14);
        Calendar meatWeekEnd = (Calendar) greatFastStartDate.clone();
        meatWeekEnd.add(Calendar.DATE, -21);
        if (testCal.before(meatWeekStart) && testCal.after(meatWeekEnd)) {
            dayInfo.setTextAndFlag("\u0421\u0435\u0434\u043c\u0438\u0446\u0430 \u0441\u043f\u043b\u043e\u0448\u043d\u0430\u044f");
        }
        // Six days strictly after Pentecost: June 5–10 when Pentecost is June 4.
        Calendar weekAfterPentecostEnd = (Calendar) pentecostDate.clone();
        weekAfterPentecostEnd.add(Calendar.DATE, 7);
        if (testCal.after(pentecostDate) && testCal.before(weekAfterPentecostEnd)) {
            dayInfo.setTextAndFlag("\u0421\u0435\u0434\u043c\u0438\u0446\u0430 1-\u044f \u043f\u043e \u041f\u044f\u0442\u0438\u0434\u0435\u0441\u044f\u0442\u043d\u0438\u0446\u0435");
        }

        return dayInfo;
    }

    /**
     * Prints the zero-based month and the 12-hour HOUR field, so midnight and noon both show 0.
     */
    private static void logCalendar(Calendar c, String msg) {
        Log.verbose("Machine", msg + " " + c.get(Calendar.DATE) + "." + c.get(Calendar.MONTH) + "." + c.get(Calendar.YEAR)+"   "+c.get(Calendar.HOUR));
    }

    /**
     * Reads only the cache built by init and wraps the cached entry in a new DayInfo for the
     * requested date. A date that init did not fill gets null from the map, and that null is
     * passed to the DayInfo constructor. synchronized locks this instance.
     */
    public synchronized DayInfo getDateInfo(MidnightDate date, boolean oldStyle) {
        Log.debug("Machine", "getDateInfo " + date + ", calendarStyle=" + oldStyle);

        // A new-style request looks up the key 13 days later via the millisecond toNewStyle; an
        // old-style request uses date as the key.
        if (!oldStyle) {
            return new DayInfo(date, dateInfoCache.get(toNewStyle(date)));
        } else {
            return new DayInfo(date, dateInfoCache.get(date));
        }
    }

    /**
     * Compares day of month, month and year as each Calendar reports them in its own zone; time of
     * day is ignored, and neither argument may be null.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.DATE) == (cal2.get(Calendar.DATE)) &&
                cal1.get(Calendar.MONTH) == (cal2.get(Calendar.MONTH)) &&
                cal1.get(Calendar.YEAR) == (cal2.get(Calendar.YEAR)));
    }

    /**
     * Built on the first getHolidays call and reused afterward; every caller gets the same list
     * object.
     */
    private ArrayList<CalendarLabel> holidayList = null;

    public ArrayList<CalendarLabel> getHolidays() {
        // Once built, the list is returned as is, and a later initYear call does not rebuild it.
        if (holidayList != null) {
            return holidayList;
        }

        // Entries are added in a fixed order from the static date fields; the ArrayList is
        // returned directly, so callers can change it.
        holidayList = new ArrayList<CalendarLabel>();
        Log.warning("Machine", "getHolidaysList christmas " + christmasDate);
        holidayList.add(new CalendarLabel("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u043e \u0425\u0440\u0438\u0441\u0442\u043e\u0432\u043e", christmasDate));
        holidayList.add(new CalendarLabel("\u041e\u0431\u0440\u0435\u0437\u0430\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u0435", circumcisionDate));
        holidayList.add(new CalendarLabel("\u0421\u0432\u044f\u0442\u043e\u0435 \u0411\u043e\u0433\u043e\u044f\u0432\u043b\u0435\u043d\u0438\u0435. \u041a\u0440\u0435\u0449\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u0430 \u0411\u043e\u0433\u0430 \u0438 \u0421\u043f\u0430\u0441\u0430 \u043d\u0430\u0448\u0435\u0433\u043e \u0418\u0438\u0441\u0443\u0441\u0430 \u0425\u0440\u0438\u0441\u0442\u0430", epiphanyDate));
        holidayList.add(new CalendarLabel("\u0421\u0440\u0435\u0442\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u0430 \u041d\u0430\u0448\u0435\u0433\u043e \u0418\u0438\u0441\u0443\u0441\u0430 \u0425\u0440\u0438\u0441\u0442\u0430", meetingDate));
        holidayList.add(new CalendarLabel("\u0411\u043b\u0430\u0433\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0435 \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b", annunciationDate));
        // Uses jerusalemEntryDate as it stands when the list is first built, which after init may
        // be the Calendar stored by fillDayInfo rather than the one from computeJerusalemEntry.
        holidayList.add(new CalendarLabel("\u0412\u0445\u043e\u0434 \u0413\u043e\u0441\u043f\u043e\u0434\u0435\u043d\u044c \u0432 \u0418\u0435\u0440\u0443\u0441\u0430\u043b\u0438\u043c", jerusalemEntryDate));
        holidayList.add(new CalendarLabel("\u0421\u0432\u0435\u0442\u043b\u043e\u0435 \u0425\u0440\u0438\u0441\u0442\u043e\u0432\u043e \u0412\u043e\u0441\u043a\u0440\u0435\u0441\u0435\u043d\u0438\u0435. \u041f\u0430\u0441\u0445\u0430", easterDate));
        holidayList.add(new CalendarLabel("\u0412\u043e\u0437\u043d\u0435\u0441\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u0435", ascensionDate));
        holidayList.add(new CalendarLabel("\u0414\u0435\u043d\u044c \u0421\u0432\u044f\u0442\u043e\u0439 \u0422\u0440\u043e\u0438\u0446\u044b. \u041f\u044f\u0442\u0438\u0434\u0435\u0441\u044f\u0442\u043d\u0438\u0446\u0430.", pentecostDate));
        holidayList.add(new CalendarLabel("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u043e \u0447\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0441\u043b\u0430\u0432\u043d\u043e\u0433\u043e \u041f\u0440\u043e\u0440\u043e\u043a\u0430, \u041f\u0440\u0435\u0434\u0442\u0435\u0447\u0438 \u0438 \u041a\u0440\u0435\u0441\u0442\u0438\u0442\u0435\u043b\u044f \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u044f", johnBaptistDate));
        holidayList.add(new CalendarLabel("\u0421\u043b\u0430\u0432\u043d\u044b\u0445 \u0438 \u0432\u0441\u0435\u0445\u0432\u0430\u043b\u044c\u043d\u044b\u0445 \u043f\u0435\u0440\u0432\u043e\u0432\u0435\u0440\u0445\u043e\u0432\u043d\u044b\u0445 \u0430\u043f\u043e\u0441\u0442\u043e\u043b\u043e\u0432 \u041f\u0435\u0442\u0440\u0430 \u0438 \u041f\u0430\u0432\u043b\u0430", apostlesDate));
        holidayList.add(new CalendarLabel("\u041f\u0440\u0435\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u0413\u043e\u0441\u043f\u043e\u0434\u0430 \u0411\u043e\u0433\u0430 \u0438 \u0421\u043f\u0430\u0441\u0430 \u043d\u0430\u0448\u0435\u0433\u043e \u0418\u0438\u0441\u0443\u0441\u0430 \u0425\u0440\u0438\u0441\u0442\u0430", transfigurationDate));
        holidayList.add(new CalendarLabel("\u0423\u0441\u043f\u0435\u043d\u0438\u0435 \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438", dormitionDate));
        holidayList.add(new CalendarLabel("\u0423\u0441\u0435\u043a\u043d\u043e\u0432\u0435\u043d\u0438\u0435 \u0433\u043b\u0430\u0432\u044b \u041f\u0440\u043e\u0440\u043e\u043a\u0430, \u041f\u0440\u0435\u0434\u0442\u0435\u0447\u0438 \u0438 \u041a\u0440\u0435\u0441\u0442\u0438\u0442\u0435\u043b\u044f \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u044f \u0418\u043e\u0430\u043d\u043d\u0430", beheadingDate));
        holidayList.add(new CalendarLabel("\u0420\u043e\u0436\u0434\u0435\u0441\u0442\u0432\u043e \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438", nativityMaryDate));
        holidayList.add(new CalendarLabel("\u0412\u043e\u0437\u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u0427\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0438 \u0416\u0438\u0432\u043e\u0442\u0432\u043e\u0440\u044f\u0449\u0435\u0433\u043e \u041a\u0440\u0435\u0441\u0442\u0430 \u0413\u043e\u0441\u043f\u043e\u0434\u043d\u044f", exaltationDate));
        holidayList.add(new CalendarLabel("\u041f\u043e\u043a\u0440\u043e\u0432 \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438", protectionDate));
        holidayList.add(new CalendarLabel("\u0412\u0432\u0435\u0434\u0435\u043d\u0438\u0435 \u0432\u043e \u0445\u0440\u0430\u043c \u041f\u0440\u0435\u0441\u0432\u044f\u0442\u043e\u0439 \u0412\u043b\u0430\u0434\u044b\u0447\u0438\u0446\u044b \u043d\u0430\u0448\u0435\u0439 \u0411\u043e\u0433\u043e\u0440\u043e\u0434\u0438\u0446\u044b \u0438 \u041f\u0440\u0438\u0441\u043d\u043e\u0434\u0435\u0432\u044b \u041c\u0430\u0440\u0438\u0438", introductionDate));
        return holidayList;
    }

    /**
     * Walks from start to end inclusive, one getDateInfo lookup per day. start is advanced in
     * place, so afterward the caller's Calendar is one day past end. An end equal to or before
     * start returns null, not an empty list.
     */
    public synchronized ArrayList<DayInfo> getDatesInterval(Calendar start, Calendar end, boolean oldStyle) {
        Log.debug("Machine", "getDatesIntervalInfo " + start + "-" + end);
        if (!end.after(start)) return null;
        ArrayList<DayInfo> intervalList = new ArrayList<DayInfo>();
        while (!start.after(end)) {
            // Built with year minus 1900 and the zero-based month, the same form init uses for its
            // cache keys.
            MidnightDate date = new MidnightDate(start.get(Calendar.YEAR) - 1900, start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            DayInfo dayInfo = getDateInfo(date, oldStyle);
            if (dayInfo != null) intervalList.add(dayInfo);
            // Advancing after the lookup keeps end itself in the walk; the loop compares full
            // instants, so start's time of day is kept on every step.
            start.add(Calendar.DATE, 1);
        }
        return intervalList;
    }
}
