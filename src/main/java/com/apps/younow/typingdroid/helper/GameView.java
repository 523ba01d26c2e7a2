/*
 * Timer bar view for one typing slot: m_nTimer runs down from 10000 by m_nStep on each tick()
 * call, and onDraw shows it as a filled bar whose height and color follow the time left, or as a
 * screen for the idle, dead, block, finishing or effect modes. init(text, step, ...) starts a
 * round, setEffect and clearEffect change the step or text while active, and the set methods
 * switch modes. A click can reverse the step so the bar refills for 30 ticks; reversed views are
 * counted in the shared GameViewer.m_nReverse and capped at three.
 */
package com.apps.younow.typingdroid.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.apps.younow.typingdroid.GameViewer;

public class GameView extends View implements OnClickListener {
	public int m_nTimer;
	public String m_sOriText;
	private String m_sText;
	/**
	 * Step as given to init, kept so clearEffect and setMode can undo slow, hold, fast and reverse
	 * changes.
	 */
	private int m_nOriStep;
	private int m_nStep;
	public boolean m_bSpecial;
	float scale;

	/**
	 * Ticks left before a reversal started by onClick ends.
	 */
	private int m_nReverseTime;

	Paint mPaint;

	final int MODE_IDLE = 1001;
	final int MODE_ACTIVE = 1002;
	final int MODE_FINISHING = 2001;
	final int MODE_DEAD = 2002;
	final int MODE_EFF_VIEW = 2003;
	final int MODE_BLOCK = 2004;

	final int SPEC_NORMAL = 3001;
	final int SPEC_REVERSE = 3002;
	final int SPEC_DARK = 3003;

	private int MODE;
	private int SPEC;

	Context mCtxt;
	boolean m_bTimeEff;

	public GameView(Context context) {
		super(context);
		mCtxt = context;
		init();
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtxt = context;
		init();
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtxt = context;
		init();
	}

	// 각각의 값 초기화
	public void init(String text, int step, boolean bSpecial, int effect) {
		m_nTimer = 10000; // full timer
		// Mode must be active before setEffect runs, since it ignores effects in any other mode.
		MODE = MODE_ACTIVE; // active mode
		SPEC = SPEC_NORMAL; // normal mode
		m_bSpecial = bSpecial;
		m_sText = text;
		m_sOriText = text;
		m_nStep = step; // amount of decreasing timer
		m_nOriStep = step;
		setEffect(effect); // FIRST effect
	}

	public int tick() {
		m_nTimer -= m_nStep;

		// A negative step during a reversal pushes the timer up; this caps it at full.
		if (m_nTimer >= 10000) { // if exceed upper bound
			m_nTimer = 10000;
		} else if (m_nTimer <= 0) { // if zero
			// Special views go idle when time runs out instead of dying.
			if (m_bSpecial) {
				MODE = MODE_IDLE;
			} else {
				MODE = MODE_DEAD;
			}
		}
		if (SPEC == SPEC_REVERSE) {
			m_nReverseTime--;
			if (m_nReverseTime <= 0) {
				SPEC = SPEC_NORMAL;
				// Flips the sign back so the bar drains again, and frees one slot in the shared
				// reverse count.
				m_nStep = -m_nStep;
				GameViewer.m_nReverse -= 1;
			}
		}
		return m_nTimer;
	}

	private void setMode(int nMode) {
		// Any mode change ends a reversal, restoring the original step and releasing the shared
		// count so it stays matched with onClick's increment.
		if (SPEC == SPEC_REVERSE) {
			SPEC = SPEC_NORMAL;
			m_nStep = m_nOriStep;
			GameViewer.m_nReverse -= 1;
		}
		MODE = nMode;
		invalidate();
	}

	public void setDead() {
		setMode(MODE_DEAD);
	}

	public void setIdle() {
		setMode(MODE_IDLE);
	}

	public void setFinish() {
		setMode(MODE_FINISHING);
	}

	public void setBlock() {
		setMode(MODE_BLOCK);
	}

	public void setEffectView(String sEffect, boolean bTimeEff, int elapseTime) {
		m_nTimer = 10000; // full timer
		// The full 10000 drains in 10*elapseTime ticks, e.g. elapseTime 50 gives step 20 and 500
		// ticks; this is integer division, so elapseTime must be nonzero. Untimed effects use step
		// 200, which drains in 50 ticks.
		m_nStep = 1000 / elapseTime;
		m_sText = sEffect;
		m_bTimeEff = bTimeEff;
		if (!m_bTimeEff)
			m_nStep = 200;
		setMode(MODE_EFF_VIEW);
	}

	public boolean isActive() {
		return MODE == MODE_ACTIVE;
	}

	public boolean isEffView() {
		return MODE == MODE_EFF_VIEW;
	}

	public boolean isIdle() {
		return MODE == MODE_IDLE;
	}

	public boolean isDead() {
		return MODE == MODE_DEAD;
	}

	public void setEffect(int effect) {
		if (MODE == MODE_ACTIVE) {
			switch (effect) {
			case GameViewer.EFF_SLOW:
				m_nStep /= 2;
				break;

			case GameViewer.EFF_HOLD:
				m_nStep = 0;
				break;

			case GameViewer.EFF_FAST:
				// Truncates: a step of 25 becomes 30, while a step of 4 stays 4.
				m_nStep = (int) (m_nStep * 1.2f);
				break;

			case GameViewer.EFF_HIDE: // hide a random character
				// The position comes from the clock modulo the length, so the text must be
				// non-empty.
				int r = (int) (SystemClock.elapsedRealtime() % m_sText.length());
				char[] temp = m_sText.toCharArray();
				temp[r] = '?';
				m_sText = new String(temp);
				break;

			case GameViewer.EFF_DARK: // hidden until touched
				m_sText = "Touch!!";
				// Goes through setMode to cancel any reversal first; a later click restores the
				// text through onClick.
				setMode(MODE_ACTIVE);
				SPEC = SPEC_DARK;
				break;

			case GameViewer.EFF_HALF:
				m_nTimer = 5000;
				break;

			default:
				break;

			}
		}
	}

	public void clearEffect() {
		// A blocked view is released to idle, so the active branch below does not run for it.
		if (MODE == MODE_BLOCK)
			setIdle();

		if (MODE == MODE_ACTIVE) {
			m_sText = m_sOriText;
			m_nStep = m_nOriStep;
			// Keeps a running reversal in effect with the restored step.
			if (SPEC == SPEC_REVERSE) {
				m_nStep = -m_nStep;
			}
		}
	}

	// initialize paint object and text
	private void init() {
		scale = mCtxt.getResources().getDisplayMetrics().density;
		m_nTimer = 0;
		m_sText = "";
		MODE = MODE_IDLE;
		SPEC = SPEC_NORMAL;
		m_bSpecial = false;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Align.CENTER);
		setOnClickListener(this);
	}

	private int dip(float dip) {
		// Rounds dp to pixels: at density 1.5, 14 dp gives 21.5, then 21.
		return (int) (scale * dip + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (MODE == MODE_IDLE) {
			canvas.drawColor(Color.BLACK);
		} else if (MODE == MODE_FINISHING) {
			canvas.drawColor(Color.RED);
			// Red shows for one frame, then the redraw request brings up the black idle screen.
			MODE = MODE_IDLE;
			invalidate();
		} else {
			Rect bound = canvas.getClipBounds();
			final int height = bound.bottom - bound.top;
			final int width = bound.right - bound.left;
			if (MODE == MODE_DEAD) { // translucent overlay when dead
				canvas.drawColor(0x99261C04);
				mPaint.setColor(Color.WHITE);
				mPaint.setTextSize(dip(14));
				mPaint.setTextAlign(Align.CENTER);
				canvas.drawText(">.<", width / 2, height / 2 + dip(7.5f), mPaint);
			} else if (MODE == MODE_BLOCK) {
				canvas.drawColor(0xFF585858);
			} else if (MODE == MODE_EFF_VIEW) {
				// timed effect: arc shows remaining time
				if (m_bTimeEff) {
					canvas.drawColor(Color.BLACK);
					mPaint.setColor(0xFF3C4858);
					mPaint.setStrokeWidth(2);
					mPaint.setStyle(Paint.Style.FILL);

					// Elapsed time in degrees: timer 7500 gives 90, so the wedge starts at 0
					// degrees and spans the remaining 270, shrinking clockwise from the top.
					int sweepArc = ((10000 - m_nTimer) * 360 / 10000);
					canvas.drawArc(new RectF(bound), sweepArc - 90, 360 - sweepArc, true, mPaint);
				}
				// untimed effect: simple color background
				else {
					canvas.drawColor(0xFF3C4858);
				}
				mPaint.setTextSize(dip(15));
				mPaint.setColor(Color.WHITE);
				mPaint.setTextAlign(Align.CENTER);
				canvas.drawText(m_sText, width / 2, height / 2 + dip(7.5f), mPaint);
			} else {
				float step = height / 10000.0f;
				// Bar height is proportional to time left: height 200 with timer 5000 puts the top
				// 100 px above the bottom.
				bound.top = bound.bottom - (int) (m_nTimer * step);
				canvas.drawColor(0xFF333333);

				if (m_bSpecial)
					mPaint.setColor(0xFF120149);
				else if (SPEC == SPEC_REVERSE) {
					mPaint.setColor(0xFFC28E00);
				}
				else {
					// Normal bars are red at 20% or less, yellow at 50% or less, and green
					// otherwise.
					if (m_nTimer <= 2000) {
						mPaint.setColor(0x77FF0000);
					} else if (m_nTimer <= 5000)
						mPaint.setColor(0x77FFFF00);
					else
						mPaint.setColor(0x7700FF00);
				}

				mPaint.setStyle(Paint.Style.FILL);

				canvas.drawRect(bound, mPaint);

				mPaint.setTextSize(dip(14));
				if (m_bSpecial)
					mPaint.setColor(Color.GREEN);
				else {

					mPaint.setColor(Color.WHITE);
				}
				mPaint.setTextAlign(Align.CENTER);
				canvas.drawText(m_sText, width / 2, height / 2 + dip(7.5f), mPaint);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// remove timing bar effect
		if (SPEC == SPEC_DARK) {
			SPEC = SPEC_NORMAL;
			clearEffect();
		} else if (!(MODE == MODE_DEAD || MODE == MODE_IDLE || SPEC == SPEC_REVERSE || m_bSpecial || GameViewer.m_nReverse >= 3)) {
			SPEC = SPEC_REVERSE;
			m_nStep = -m_nStep;
			GameViewer.m_nReverse += 1;
			m_nReverseTime = 30;
		}
	}
}
