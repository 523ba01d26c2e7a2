/*
 * Custom view that plots two series over shared x positions: a_values as a white line and b_values
 * as a red one, each scaled to its own min and max. onDraw draws the grid first, with verLen
 * horizontal lines and one vertical line per label, then each series' dots, value text and
 * connecting segments.
 */
package com.apps.younow.typingdroid.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class DailyGraph extends View {
	private Paint paint;
	private float[] a_values;
	private float[] b_values;
	private float a_min;
	private float a_max;
	private float b_min;
	private float b_max;
	private String[] horlabels;
	private int verLen;

	public DailyGraph(Context context, float[] a_values, float[] a_minmax, float[] b_values, float[] b_minmax,
			String[] horlabels, int verLen) {
		super(context);

		this.a_values = a_values;
		this.b_values = b_values;
		this.horlabels = horlabels;

		this.verLen = verLen;
		a_min = a_minmax[0];
		a_max = a_minmax[1];
		b_min = b_minmax[0];
		b_max = b_minmax[1];

		paint = new Paint();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		float border = 20;
		float horstart = border * 2;
		float height = getHeight();
		float width = getWidth() - 1;
		// The first horizontal grid line sits at y=50 and the last at y=50+graphheight; a series
		// minimum lands on the bottom one and its maximum on the top one.
		float graphheight = height - (2 * border)-30;
		float graphwidth = width - (2 * border) -50;

		for (int i = 0; i < verLen; i++) {
			paint.setColor(Color.DKGRAY);
			float y = ((graphheight / (verLen - 1)) * i) + border + 30;
			canvas.drawLine(horstart, y, width, y, paint);
		}

		paint.setTextAlign(Align.CENTER);
		// A single label would make a zero divisor, so it is raised to 1 and the lone line sits at
		// horstart.
		int hors = (horlabels.length - 1);
		if (hors == 0)
			hors = 1;
		for (int i = 0; i < horlabels.length; i++) {
			paint.setColor(Color.DKGRAY);
			float x = ((graphwidth / hors) * i) + horstart;
			canvas.drawLine(x, height - border, x, border, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(horlabels[i], x, height - 4, paint);
		}

		float datalength = a_values.length;
		// Point i lands at x = 41 + i*colwidth, since px + colwidth reduces to that; graphwidth
		// 300 with four values gives 41, 141, 241 and 341. A single value takes the whole width
		// instead of dividing by zero.
		float colwidth = graphwidth / (datalength - 1);
		float halfcol = 0;
		if (datalength == 1)
			colwidth = graphwidth;

		float a_diff = a_max - a_min;
		// Skipping a flat series also avoids dividing by a zero range.
		if (a_max != a_min) {
			paint.setColor(Color.WHITE);
			float lasth = 0;
			for (int i = 0; i < datalength; i++) {
				float val = a_values[i] - a_min;
				float rat = val / a_diff;
				float h = graphheight * rat;
				float px = (((i - 1) * colwidth) + horstart + 1) + halfcol;
				float py = ((border - lasth) + graphheight + 30);
				float cx = px + colwidth;
				// With graphheight 200, a value at 75% of the range gives h 150 and cy 100.
				float cy = (border - h)+graphheight + 30;
				canvas.drawCircle(cx, cy, 3, paint);
				canvas.drawText(a_values[i]+"", cx, cy-10, paint);
				if (i > 0)
					canvas.drawLine(px, py, cx, cy, paint);
				lasth = h;
			}
		}

		float b_diff = b_max - b_min;
		if (b_max != b_min) {
			paint.setColor(Color.RED);
			float lasth = 0;
			// Loops over the length of a_values, so b_values needs at least that many entries.
			for (int i = 0; i < datalength; i++) {
				float val = b_values[i] - b_min;
				float rat = val / b_diff;
				float h = graphheight * rat;
				float px = (((i - 1) * colwidth) + horstart + 1) + halfcol;
				float py = ((border - lasth) + graphheight + 30);
				float cx = px + colwidth;
				float cy = (border - h)+graphheight + 30;
				canvas.drawCircle(cx, cy, 3, paint);
				canvas.drawText(b_values[i]+"", cx, cy-10, paint);
				if (i > 0)
					canvas.drawLine(px, py, cx, cy, paint);
				lasth = h;
			}
		}
	}
}
