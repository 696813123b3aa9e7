/*
 * Draws one square day cell of the month grid on a Canvas. GridCellAdapter creates one Cell per
 * day with its DayInfo and date, gives it the shared static size, and marks it through setMarks,
 * which redraws it. getDayColorRes picks the swatch colour from the DayInfo, and the tests read
 * the same method to check what kind of day a cell is. size is read when cells are built, so
 * updateSize has to run before the adapters build their views for a new screen shape.
 */
package com.meldavan.ocalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.meldavan.ocalendar.data.DayInfo;

import java.util.Calendar;

/**
 * One day of the month grid, size px square: the day number, and below it a swatch in the day's
 * colour as CalendarFooter draws its legend. Today gets a frame, the selected day a filled back.
 */
public class Cell extends View {
    /**
     * Shared by every cell, the weekday row and the footer; updateSize sets it from the screen.
     */
    public static float size = 60;

    private final DayInfo dayInfo;
    private final Calendar date;
    private final boolean inMonth;
    private final int textColor;
    private boolean today;
    private boolean selected;
    /**
     * One Paint serves every step of onDraw, so each step sets the style and colour it needs; rect
     * is reused the same way.
     */
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();

    public Cell(Context context, DayInfo dayInfo, Calendar date, boolean inMonth, int textColor) {
        super(context);
        this.dayInfo = dayInfo;
        this.date = date;
        this.inMonth = inMonth;
        this.textColor = textColor;
        paint.setAntiAlias(true);
    }

    /**
     * Portrait: seven cells fill the width. Landscape, and any large screen: the weekday row, six
     * weeks and the footer (eight rows) also fit the height.
     */
    public static void updateSize() {
        // A 320 px wide portrait screen gives 320 / 7 = 45.7 px per cell.
        size = CalendarActivity.screenWidth / 7f;
        if (CalendarActivity.isLandscape || CalendarActivity.isLargeScreen) {
            // A 470 × 320 landscape screen gives min(67.1, 40) = 40, so eight rows of 40 fill the
            // 320 px height.
            size = Math.min(size, CalendarActivity.screenHeight / 8f);
        }
    }

    public DayInfo getDayInfo() {
        return dayInfo;
    }

    public Calendar getDate() {
        return date;
    }

    public boolean isInMonth() {
        return inMonth;
    }

    public boolean isToday() {
        return today;
    }

    public boolean isSelectedDay() {
        return selected;
    }

    /**
     * Both marks are replaced together, and invalidate schedules onDraw, so the frame and the back
     * change in the same redraw.
     */
    public void setMarks(boolean today, boolean selected) {
        this.today = today;
        this.selected = selected;
        invalidate();
    }

    /**
     * holiday_color with a summary, fast_color with a subtitle, weekday_color otherwise.
     */
    public int getDayColorRes() {
        // This is checked first, so a day with both a summary and a subtitle shows as a holiday.
        if (dayInfo.hasSummary()) {
            return R.color.holiday_color;
        }
        return dayInfo.hasSubtitle() ? R.color.fast_color : R.color.weekday_color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();
        float w = getWidth();
        float h = getHeight();
        float pad = context.getResources().getDimensionPixelSize(R.dimen.margin_small);
        float radius = context.getResources().getDimensionPixelSize(R.dimen.radius);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, selected ? R.color.selected_cell_back : R.color.ordinal_cell_back));
        // The back is inset by 1 px, so the backs of neighbouring cells leave a line between them.
        rect.set(1, 1, w - 1, h - 1);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (today) {
            // Today's frame is drawn over the back with the same rect and radius, as a stroke half
            // the small margin wide.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pad / 2);
            paint.setColor(ContextCompat.getColor(context, R.color.today_color));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // The style goes back to FILL because the today branch may have left the shared paint
        // stroking.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, getDayColorRes()));
        // The swatch is a strip pad high, lifted pad above the bottom edge and inset pad from each
        // side.
        rect.set(pad, h - 2 * pad, w - pad, h - pad);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // setColor also sets the alpha from the colour, so the dimming alpha has to be set after
        // it.
        paint.setColor(textColor);
        // Days of the neighbouring months are dimmed.
        paint.setAlpha(inMonth ? 255 : 90);
        // The text is a third of the cell height, so size 40 gives about 13 px; the baseline sits
        // pad below the middle.
        paint.setTextSize(h / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), w / 2, h / 2 + pad, paint);
    }
}
