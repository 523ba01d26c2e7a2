/*
 * Draws the labels beside the graph: corlabels left-aligned in white at the left edge and
 * spdlabels right-aligned in red at the right edge, at text size 20.
 */
package com.apps.younow.typingdroid.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class DailyGraphLabel extends View {
	private Paint paint;
	private String[] corlabels;
	private String[] spdlabels;

	public DailyGraphLabel(Context context, String[] corlabels, String[] spdlabels) {
		super(context);
		
		this.corlabels = corlabels;
		this.spdlabels = spdlabels;
		
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float border = 20;
		float height = getHeight();
		float width = getWidth() - 1;
		float graphheight = height - (2 * border)-30;
		
		paint.setTextSize(20);

		int vers = (corlabels.length - 1);

		paint.setTextAlign(Align.LEFT);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < corlabels.length; i++) {
			// Uses the same row formula as DailyGraph, so labels line up with its grid lines when
			// corlabels has verLen entries; spdlabels reuse corlabels' spacing.
			float y = ((graphheight / vers) * i) + border + 30;
			canvas.drawText(corlabels[i], 0, y, paint);
		}
		
		paint.setTextAlign(Align.RIGHT);
		paint.setColor(Color.RED);
		for (int i = 0; i < spdlabels.length; i++) {
			float y = ((graphheight / vers) * i) + border + 30;
			canvas.drawText(spdlabels[i],width, y, paint);
		}
		
		
	}
}
