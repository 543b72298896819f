/*
 * onDraw paints a disc in the border colour, clips to a circle shrunk by borderWidth and fills it
 * from the bottom in the wave colour; progress 50 puts the top of the fill at cy + r − 2r·0.5 =
 * cy, so the circle is half full. The title is drawn last, on top.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveLoadingView library, which no registry here serves, with only the members
 * that BatterySaver calls: it draws a circle, fills it up to the progress value in the wave colour
 * and draws the centre title. The other setters store their value; there is no wave animation.
 */
public class WaveLoadingView extends View {

    public enum ShapeType { CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private int waveColor = Color.BLUE;
    private int borderColor = Color.BLACK;
    private int centerTitleColor = Color.WHITE;
    private int bottomTitleColor;
    private int topTitleStrokeColor;
    private float borderWidth;
    private float topTitleStrokeWidth;
    private int amplitudeRatio;
    private long animDuration;
    private int progressValue;
    private String centerTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public void setCenterTitleColor(int color) {
        centerTitleColor = color;
        invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomTitleColor = color;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setAmplitudeRatio(int ratio) {
        amplitudeRatio = ratio;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setTopTitleStrokeColor(int color) {
        topTitleStrokeColor = color;
    }

    public void setTopTitleStrokeWidth(float width) {
        topTitleStrokeWidth = width;
    }

    public void setAnimDuration(long duration) {
        animDuration = duration;
    }

    public void startAnimation() {
    }

    public void setProgressValue(int progress) {
        progressValue = progress;
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, radius, paint);

        canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, Math.max(0, radius - borderWidth), Path.Direction.CW);
        canvas.clipPath(clip);
        paint.setColor(waveColor);
        canvas.drawRect(0, cy + radius - 2 * radius * progressValue / 100f, getWidth(), getHeight(), paint);
        canvas.restore();

        paint.setColor(centerTitleColor);
        paint.setTextSize(radius / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerTitle, cx, cy + paint.getTextSize() / 3, paint);
    }
}
