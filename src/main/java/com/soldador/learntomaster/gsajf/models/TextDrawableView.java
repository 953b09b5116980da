/*
 * Draws a text centred in a filled translucent blue circle at a fixed place on the riffs
 * fretboard, sized once in the constructor and measured to that screen's fretboard size so its
 * coordinates line up there.
 */
package com.soldador.learntomaster.gsajf.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;

/**
 * The note counter on the riffs fretboard: the text in a filled circle at (x, y, width, height).
 */
public class TextDrawableView extends View {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final String text;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawableView(Context context, int x, int y, int width, int height, String text) {
        super(context);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
        shapePaint.setColor(0xCC1E88E5);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Half the box height, so the text fits inside the circle.
        textPaint.setTextSize(height * 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spans the riffs fretboard, so x and y are fretboard coordinates.
        setMeasuredDimension(RiffsActivity.ON_MEASURE_WIDTH, RiffsActivity.ON_MEASURE_HEIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        canvas.drawCircle(centerX, centerY, Math.min(width, height) / 2f, shapePaint);
        // Ascent is negative and descent positive, so subtracting their half-sum centres the
        // glyphs vertically on centerY.
        canvas.drawText(text, centerX, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
