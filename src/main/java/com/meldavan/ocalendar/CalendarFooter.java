/*
 * Draws a legend of three coloured swatches with captions for holiday, weekday and fast across its
 * own width. Every constructor calls initResources, which loads the colours into static fields
 * shared by all instances and prepares the paints and the reusable rect. onDraw then places each
 * label. drawLabel writes the caption before drawCell paints its rounded swatch, whose width comes
 * from Cell.size.
 */
package com.meldavan.ocalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class CalendarFooter extends View {
    /**
     * These are static, so each new instance's initResources rewrites them for all instances.
     */
    private static int borderColor;
    private static int cellBackColor;
    private static int fastColor;
    private static int holidayColor;
    private static int shadowColor;
    private static int weekdayColor;
    private Context context;
    private Paint fillPaint = new Paint();
    private int padding;
    private int radius;
    private RectF rect;
    private Paint textPaint = new Paint();

    public CalendarFooter(Context context) {
        super(context);
        initResources(context);
    }

    public CalendarFooter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initResources(context);
    }

    public CalendarFooter(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initResources(context);
    }

    private void drawLabel(int x, int y, int textRes, int color, Canvas canvas) {
        canvas.drawText(this.context.getString(textRes), this.padding + x, y, this.textPaint);
        drawCell(canvas, x, y, color, borderColor);
    }

    private void initResources(Context context) {
        this.context = context;
        fastColor = ContextCompat.getColor(context, R.color.fast_color);
        holidayColor = ContextCompat.getColor(context, R.color.holiday_color);
        weekdayColor = ContextCompat.getColor(context, R.color.weekday_color);
        borderColor = ContextCompat.getColor(context, R.color.calendar_footer_border_color);
        cellBackColor = ContextCompat.getColor(context, R.color.ordinal_cell_back);
        shadowColor = ContextCompat.getColor(context, R.color.text_in_cal_header_and_footer_shadow);
        Resources resources = context.getResources();
        this.padding = resources.getDimensionPixelSize(R.dimen.margin_small);
        this.radius = resources.getDimensionPixelSize(R.dimen.radius);
        this.fillPaint.setAntiAlias(true);
        // Captions get a 1 px shadow down and to the right; their colour is the ordinary cell
        // background colour.
        this.textPaint.setShadowLayer(1.0f, 1.0f, 1.0f, shadowColor);
        this.textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_normal));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(cellBackColor);
        this.rect = new RectF();
    }

    // draws an outer rounded rect in the border color and an inner one in the fill color
    private void drawCell(Canvas canvas, int x, int y, int innerColor, int outerColor) {
        this.fillPaint.setColor(outerColor);
        int top = y + this.padding;
        // Left and right sit padding inside a Cell.size-wide slot, so x 60, size 50 and padding 4
        // give 64 to 106. The inner rect is 1 px narrower on each side and 1 px shorter at top and
        // bottom, leaving a 1 px ring in outerColor.
        this.rect.set(this.padding + x, top + 1, Cell.size + x - this.padding, this.padding + top - 1);
        canvas.drawRoundRect(this.rect, this.radius, this.radius, this.fillPaint);
        this.fillPaint.setColor(innerColor);
        this.fillPaint.setStrokeWidth(1.0f);
        this.rect.set(this.padding + x + 1, top + 2, x + Cell.size - this.padding - 1.0f, this.padding + top - 2);
        canvas.drawRoundRect(this.rect, this.radius, this.radius, this.fillPaint);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Labels start at 1/7, 3/7 and 5/7 of the width (60, 180 and 300 for 420 px), with the
        // caption baseline at half height.
        int x1 = getWidth() / 7;
        int y = getHeight() / 2;
        drawLabel(x1, y, R.string.holiday, holidayColor, canvas);
        drawLabel((getWidth() * 3) / 7, y, R.string.weekday, weekdayColor, canvas);
        drawLabel((getWidth() * 5) / 7, y, R.string.fast, fastColor, canvas);
    }
}
