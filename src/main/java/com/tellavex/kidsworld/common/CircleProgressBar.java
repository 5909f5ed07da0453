/*
 * Draws a circular progress indicator: a full ring in the background colour, a gradient arc that
 * grows clockwise from the top as progress rises, and the percentage as centred text. Each setter
 * stores its value and calls invalidate, so onDraw picks up the change.
 */
package com.tellavex.kidsworld.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress: a background ring, a progress arc from the top (start to end colour)
 * and the percentage in the middle. Progress is 0..100.
 */
public class CircleProgressBar extends View {
	private int progress = 0;
	private int startColor = 0xffff6866;
	private int endColor = 0xffff6866;
	private int backgroundColor = 0xff818181;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(30);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgressTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	public void setProgressStartColor(int color) {
		startColor = color;
		invalidate();
	}

	public void setProgressEndColor(int color) {
		endColor = color;
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring width is 8% of the shorter side: for a 200x100 view the stroke is 8 and the arc
		// box runs from 8,8 to 192,92, keeping the ring inside the view.
		float stroke = Math.min(getWidth(), getHeight()) * 0.08f;
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		ringPaint.setStrokeWidth(stroke);
		// The shader is cleared first because the same paint still holds the gradient from the
		// previous draw.
		ringPaint.setShader(null);
		ringPaint.setColor(backgroundColor);
		canvas.drawArc(bounds, 0, 360, false, ringPaint);
		ringPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, startColor, endColor, Shader.TileMode.CLAMP));
		// The sweep is 3.6 degrees per percent, starting at -90 (the top); 25 gives a 90 degree
		// arc ending at the right side.
		canvas.drawArc(bounds, -90, 360f * progress / 100f, false, ringPaint);
		// Subtracting half of descent plus ascent (ascent is negative) centres the text
		// vertically.
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
	}
}
