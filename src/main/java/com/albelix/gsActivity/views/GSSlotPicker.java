/*
 * Measures, once at construction, the text sizes a time-slot cell needs: the width and height of
 * the current time in the device's 12- or 24-hour style, the AM/PM marker width, and the height of
 * a sample price. From these it derives the minimum slot width. Only the three-argument
 * constructor measures; the shorter constructors just call the View superclass. getHourFormat must
 * run before the 12/24-hour check, because that call is what sets is24HourFormat.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSSingleton;
import com.albelix.myfitapplib.App;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GSSlotPicker extends View {

    protected Paint mCellOnClickBG;

    /**
     * Sum of the AM/PM width, the gap after the hour, the measured time width and the padding on
     * both sides. It stays 0 when the view is built through either shorter constructor.
     */
    protected float slotMinWidth = 0;
    protected float mSpaceBetweenHourAndAMPM = 0;
    protected int mNumberOfVisibleDays = 4;
    protected PointF mCurrentOrigin = new PointF(0f, 0f);

    protected float mAmPmTextWidth;
    protected float mTimeTextWidth;
    protected float mSlotLeftAndRightPadding = 0;

    protected float   mSpacerPrice;
    protected Paint mPriceTextPaint;
    public int mSlotHeight = 0;
    public int slotPadding = 0;
    protected float mSlotTextHeight;
    protected float mPriceTextHeight;
    protected float mColumnGap;
    private String hourFormat;
    private boolean is24HourFormat = false;

    public GSSlotPicker(Context context) {
        super(context);
    }

    public GSSlotPicker(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public GSSlotPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);

        final Rect textBounds = new Rect();

        // Slot Width
        SimpleDateFormat date = new SimpleDateFormat(getHourFormat());
        // The getHourFormat call just above also fixes is24HourFormat, which the next check reads.
        // Formatting the current time gives a representative string to measure.
        String timeText = date.format(new Date());

        if (!is24HourFormat) {
            // The 12-hour pattern puts a hyphen between time and marker, so times[0] is the clock
            // text and times[1] the AM/PM marker; e.g. "09:30-PM" splits into "09:30" and "PM".
            String[] times = timeText.split("-");
            timeText = times[0];
            // AM PM
            Paint ampmTextPaint = new Paint();
            ampmTextPaint.setTextAlign(Paint.Align.CENTER);
            ampmTextPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_text_am_pm_size));
            ampmTextPaint.getTextBounds(times[1], 0, times[1].length(), textBounds);
            mAmPmTextWidth = textBounds.width();

            mSpaceBetweenHourAndAMPM = 0;

            slotMinWidth = mAmPmTextWidth + mSpaceBetweenHourAndAMPM;
        }

        Paint slotTextPaint = new Paint();
        slotTextPaint.setTextAlign((Paint.Align.LEFT));
        slotTextPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_text_size));
        slotTextPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        mSlotTextHeight  = textBounds.height();
        mTimeTextWidth = textBounds.width();

        mSlotLeftAndRightPadding = App.instance().getResources().getDimension(R.dimen.two_dp);
        // Example: AM/PM width 20, gap 0, time width 40 and padding 4 give 20 + 0 + 40 + 8 = 68.
        // In 24-hour mode the first term stays 0.
        slotMinWidth = slotMinWidth + mTimeTextWidth + (mSlotLeftAndRightPadding * 2);


        mColumnGap =  App.instance().getResources().getDimension(R.dimen.one_dp);

        // Price Paint
        mPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPriceTextPaint.setColor(Color.WHITE);
        mPriceTextPaint.setTextAlign(Paint.Align.CENTER);
        mPriceTextPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_picker_price_text_size));
        mPriceTextPaint.setTypeface(GSSingleton.getInstance().getRobotoLight());
        // Only the height of this sample is kept, as the vertical space a price line needs.
        mPriceTextPaint.getTextBounds("£10.00", 0, 6, textBounds);
        mPriceTextHeight = textBounds.height();

        // ON click event background
        mCellOnClickBG = new Paint();
        mCellOnClickBG.setColor(App.instance().getResources().getColor(R.color.slot_picker_slot_bg_selected));

        mSpacerPrice = App.instance().getResources().getDimension(R.dimen.slot_space_between_time_and_price);
    }

    /**
     * Resolves the pattern once from the system 12/24-hour setting and caches it. Later calls
     * return the cached value even if the setting changes.
     */
    public String getHourFormat() {
        if (hourFormat == null) {
            if (!DateFormat.is24HourFormat(App.instance())) {
                hourFormat = "hh:mm-a";
            } else {
                hourFormat = "HH:mm";
                is24HourFormat = true;
            }
        }
        return hourFormat;
    }
}
