// Stand-in for the chart library's bar chart view (that library is not served).
// It keeps the settings it is given and draws each entry as a plain filled bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint();
    private BarData data;
    private boolean fitBars;
    private boolean touchEnabled = true;
    private String description;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(66, 165, 245));
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Only the bars are drawn; the axes, labels, grid lines, description and touch settings are
     * kept but never read, while the library draws and applies all of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        List<BarEntry> entries = data.getDataSet().getEntries();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        float halfWidth = data.getBarWidth() / 2f;
        float maxY = 0f;
        for (BarEntry entry : entries) {
            maxY = Math.max(maxY, entry.getY());
        }
        // The x range is the one the app sets on the x axis; nothing is drawn until it is set.
        float rangeMin = xAxis.getAxisMinimum();
        float rangeMax = xAxis.getAxisMaximum();
        // The library fills in a missing x range from the entries; here an unset NaN bound fails
        // the comparison and the chart stays blank.
        if (!(rangeMax > rangeMin) || maxY <= 0f) {
            return;
        }

        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        if (width <= 0f || height <= 0f) {
            return;
        }
        float scaleX = width / (rangeMax - rangeMin);
        for (BarEntry entry : entries) {
            float barLeft = left + (entry.getX() - halfWidth - rangeMin) * scaleX;
            float barRight = left + (entry.getX() + halfWidth - rangeMin) * scaleX;
            // A negative y is drawn as a flat bar at the bottom edge, and the y axis bounds are
            // ignored; the library draws negative bars below a zero line within that range.
            float barTop = bottom - Math.max(0f, entry.getY()) / maxY * height;
            canvas.drawRect(barLeft, barTop, barRight, bottom, barPaint);
        }
    }
}
