/*
 * Lays the adapter's sections out as columns of width getWidth()/mNumberOfVisibleDays, shifted by
 * mCurrentOrigin, which dragging clamps so content never moves past its edges. When drawing brings
 * the right edge of the last column into view, the view posts a single end-of-page request.
 * endOfPageRequested then blocks further requests until notifyDatasetChanged clears it, so the
 * owner must call that after adding data. Touches are handled by hand: a drag moves the origin,
 * and a release within 8dp of the press is a tap that selects the cell under it.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.MultiDaySlotPickerAdapter;
import com.albelix.gsActivity.entity.GSSlot;

/**
 * The slot grid of several days: a column per day under its date, a cell per slot coloured by its status with its
 * time and price. It scrolls both ways; a tap on a cell selects that slot, and scrolling to the last day asks for
 * the next days until all are loaded.
 */
public class GSMulitDaySlotPickerView extends GSSlotPicker {

    /**
     * Receives the request for the next days, on the UI thread through post.
     */
    public interface DidReachedEndOfPageListener {
        void didReachedEndOfPage();
    }

    /**
     * Receives the column (day) and row of a tapped cell that has a slot.
     */
    public interface DidSelectSlotListener {
        void didSelectSlot(int section, int row);
    }

    /**
     * The owner sets this once no more pages exist. While it is true, no end-of-page request is
     * made.
     */
    public boolean didLoadAllRecords = false;
    private MultiDaySlotPickerAdapter adapter;
    private DidReachedEndOfPageListener endOfPageListener;
    private DidSelectSlotListener selectSlotListener;
    /**
     * True from a posted request until notifyDatasetChanged, so repeated redraws do not ask again.
     */
    private boolean endOfPageRequested = false;
    private final Paint cellPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of the date row, 2.5 times the text size: 16px text gives a 40px header.
     */
    private final float headerHeight;
    private float downX, downY, lastX, lastY;

    public GSMulitDaySlotPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.slot_text_size));
        headerHeight = textPaint.getTextSize() * 2.5f;
        // Cell height comes from a dimension resource and replaces the value set by the
        // superclass.
        mSlotHeight = (int) getResources().getDimension(R.dimen.gs_slot_height);
    }

    public void setSlotPickerAdapter(MultiDaySlotPickerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDidReachedEndOfPageListener(DidReachedEndOfPageListener listener) {
        endOfPageListener = listener;
    }

    public void setDidSelectSlotListener(DidSelectSlotListener listener) {
        selectSlotListener = listener;
    }

    /**
     * Clears the pending flag as well as redrawing, so if the data still ends on screen the next
     * draw can request another page.
     */
    public void notifyDatasetChanged() {
        endOfPageRequested = false;
        invalidate();
    }

    /**
     * With width 1080 and three visible days, each column is 360 wide.
     */
    private float columnWidth() {
        return getWidth() / (float) mNumberOfVisibleDays;
    }

    /**
     * Rows are separated by mColumnGap, so each row advances by the cell height plus the gap.
     */
    private float rowHeight() {
        return mSlotHeight + mColumnGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before an adapter is set or before layout gives the view a width.
        if (adapter == null || getWidth() == 0) {
            return;
        }
        float columnWidth = columnWidth();
        for (int section = 0; section < adapter.getSectionCount(); section++) {
            // For section 2, width 360 and origin.x −500, left = 720 − 500 = 220.
            float left = section * columnWidth + mCurrentOrigin.x;
            // Skips columns entirely off screen horizontally. Rows are not culled vertically.
            if (left + columnWidth < 0 || left > getWidth()) {
                continue;
            }
            for (int row = 0; row < adapter.getRowCount(section); row++) {
                GSSlot slot = adapter.getSlotInfo(section, row);
                // Rows start below the header and follow the vertical scroll.
                float top = headerHeight + row * rowHeight() + mCurrentOrigin.y;
                cellPaint.setColor(slot.getBgColor());
                // Each cell is inset by mColumnGap on both sides of its column.
                canvas.drawRect(left + mColumnGap, top, left + columnWidth - mColumnGap, top + mSlotHeight, cellPaint);
                textPaint.setColor(slot.getForegroundColor());
                // Uses a 12-hour pattern when the hour format carries an am/pm marker, and 24-hour
                // otherwise.
                String pattern = getHourFormat().contains("a") ? "h:mm a" : "HH:mm";
                canvas.drawText(adapter.getTimeText(slot, pattern), left + columnWidth / 2, top + mSlotHeight / 2f, textPaint);
                String detail = adapter.getDetailText(slot);
                if (detail != null) {
                    // The detail text sits below the cell's centre line, in the price paint of the
                    // superclass.
                    canvas.drawText(detail, left + columnWidth / 2, top + mSlotHeight / 2f + mSpacerPrice + mPriceTextHeight, mPriceTextPaint);
                }
            }
            // The header is painted after the rows, so it covers cells scrolled up under it. It
            // ignores origin.y and stays at the top, but follows the horizontal scroll.
            cellPaint.setColor(Color.WHITE);
            canvas.drawRect(left, 0, left + columnWidth, headerHeight, cellPaint);
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(adapter.getSectionTitle(section), left + columnWidth / 2, headerHeight * 0.65f, textPaint);
        }
        // Requests more when the last column's right edge is on screen: 4 sections × 360 = 1440
        // with origin.x −360 gives 1080 ≤ 1080. This also fires when the content is narrower than
        // the view, including zero sections.
        if (adapter.getSectionCount() * columnWidth + mCurrentOrigin.x <= getWidth()) {
            requestNextPage();
        }
    }

    private void requestNextPage() {
        if (!didLoadAllRecords && !endOfPageRequested && endOfPageListener != null) {
            // The flag is set before posting so that draws happening before the callback do not
            // queue duplicates.
            endOfPageRequested = true;
            // Posting runs the listener after the current draw instead of inside onDraw.
            post(new Runnable() {
                @Override
                public void run() {
                    endOfPageListener.didReachedEndOfPage();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            // Without an adapter, touches are not consumed and go to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // Consuming the down event is what makes the move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the previous event, not since the press.
                scrollBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The tap tolerance is 8dp, so a small finger wobble still counts as a tap.
                float slop = getResources().getDisplayMetrics().density * 8;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                // Other actions, such as cancel, go to the superclass unchanged.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Clamps the origin between the content's far edges and zero. Five columns of 360 in a 1080
     * view give minX = −720. Content that fits gives a minimum of 0, so it cannot scroll.
     */
    private void scrollBy(float dx, float dy) {
        int maxRows = 0;
        for (int section = 0; section < adapter.getSectionCount(); section++) {
            maxRows = Math.max(maxRows, adapter.getRowCount(section));
        }
        float minX = Math.min(0, getWidth() - adapter.getSectionCount() * columnWidth());
        // The tallest column decides how far the view can scroll vertically.
        float minY = Math.min(0, getHeight() - headerHeight - maxRows * rowHeight());
        mCurrentOrigin.x = Math.max(minX, Math.min(0, mCurrentOrigin.x + dx));
        mCurrentOrigin.y = Math.max(minY, Math.min(0, mCurrentOrigin.y + dy));
        invalidate();
    }

    private void selectAt(float x, float y) {
        // Taps on the date header, or taps with no listener, select nothing.
        if (y < headerHeight || selectSlotListener == null) {
            return;
        }
        // Converts the touch to content coordinates and then to a column by integer division.
        int section = (int) ((x - mCurrentOrigin.x) / columnWidth());
        float rowOffset = y - headerHeight - mCurrentOrigin.y;
        int row = (int) (rowOffset / rowHeight());
        // Ignores taps in the gap below a cell. With a cell height of 100 and a gap of 10,
        // rowOffset 325 gives row 2 with a remainder of 105 > 100, so nothing is selected. The tap
        // is reported only when getSlotInfo returns a slot for that position.
        if (rowOffset - row * rowHeight() <= mSlotHeight && adapter.getSlotInfo(section, row) != null) {
            selectSlotListener.didSelectSlot(section, row);
        }
    }
}
