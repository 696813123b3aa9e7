/*
 * A Button that shows a month name as its text. setMonth looks the name up in the months string
 * array through the context that each constructor stores.
 */
package com.meldavan.ocalendar.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.meldavan.ocalendar.R;

public class ArrowButton extends Button {

  private Paint paint;
  private Context context;
  /**
   * Holds the text last set by setMonth. It stays empty until setMonth is called, and it is empty
   * again after any month outside 1 to 12.
   */
  private String monthText;

  public ArrowButton(Context context) {
    super(context);
    monthText = "";
    paint = new Paint();
    paint.setAntiAlias(true);
    setContext(context);
  }

  public ArrowButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    monthText = "";
    paint = new Paint();
    paint.setAntiAlias(true);
    setContext(context);
  }

  public ArrowButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    monthText = "";
    paint = new Paint();
    paint.setAntiAlias(true);
    setContext(context);
  }

  /**
   * Months are 1-based here: 1 maps to index 0 and 12 maps to index 11, so the array needs at
   * least twelve entries. Any other value returns an empty string.
   */
  private String getMonthName(int month) {
    String[] monthArray = context.getResources().getStringArray(R.array.months);
    switch (month) {
      case 1:
        return monthArray[0];
      case 2:
        return monthArray[1];
      case 3:
        return monthArray[2];
      case 4:
        return monthArray[3];
      case 5:
        return monthArray[4];
      case 6:
        return monthArray[5];
      case 7:
        return monthArray[6];
      case 8:
        return monthArray[7];
      case 9:
        return monthArray[8];
      case 10:
        return monthArray[9];
      case 11:
        return monthArray[10];
      case 12:
        return monthArray[11];
      default:
        return "";
    }
  }

  private void setContext(Context context) {
    this.context = context;
  }

  /**
   * Replaces the button text immediately, or clears it for a number outside 1 to 12.
   */
  public void setMonth(int month, boolean animate) {
    monthText = getMonthName(month);
    setText(monthText);
  }
}
