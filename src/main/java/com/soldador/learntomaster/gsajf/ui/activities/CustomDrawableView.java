/*
 * Draws a rounded note highlight with an optional centred label, coloured by which screen it
 * belongs to. Its rectangle is in fretboard coordinates, and onMeasure sizes the view to that
 * screen's whole fretboard so the rectangle lands in place.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;

/**
 * The highlight of a note: a coloured shape with the note's label at (x, y, width, height) on the
 * fretboard it is added to. It spans its screen's whole fretboard, so the place is kept.
 */
public class CustomDrawableView extends View {

    /**
     * The resource type that gets the orange highlight; every other type is drawn blue.
     */
    private static final int RIFFS_ACTIVITY_RESOURCES = 3;

    private final RectF rect;
    private final String label;
    private final int resourcesType;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomDrawableView(Context context, int x, int y, int width, int height, String label, int resourcesType) {
        this(context, x, y, width, height, label, resourcesType, 1.0f, false);
    }

    public CustomDrawableView(Context context, int x, int y, int width, int height, String label, int resourcesType,
                              float heightFactor, boolean isLeftHanded) {
        super(context);
        this.rect = new RectF(x, y, x + width, y + height);
        this.label = label;
        this.resourcesType = resourcesType;
        shapePaint.setColor(resourcesType == RIFFS_ACTIVITY_RESOURCES ? 0xDDFF8F00 : 0xDD1E88E5);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // Text is half the box height, to fit the pill.
        textPaint.setTextSize(height * 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The jam screen's resource type takes the jam fretboard size; every other type, including
        // the riffs one, takes the riffs fretboard size.
        if (resourcesType == ScalesManager.JAM_ACTIVITY_RESOURCES) {
            setMeasuredDimension(JamActivity.ON_MEASURE_WIDTH, JamActivity.ON_MEASURE_HEIGHT);
        } else {
            setMeasuredDimension(RiffsActivity.ON_MEASURE_WIDTH, RiffsActivity.ON_MEASURE_HEIGHT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives fully round ends, a circle when the box is
        // square.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
        // A null label draws the shape alone.
        if (label != null) {
            canvas.drawText(label, rect.centerX(), rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
