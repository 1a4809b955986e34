/*
 * Turns a press-and-hold into a timed recording gesture: a touch held 200 ms starts a session,
 * then a countdown reports the seconds left once a second until release or the limit. onTouchEvent
 * and the two RxJava subscriptions share the started and canceled flags, which decide whether a
 * release reports onEnd, onCancel or nothing. Dragging outside the view marks the session canceled
 * and dragging back clears it, each change reported once through onMove.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class HoldSpeakButton extends AppCompatTextView {

	private Disposable pendingLongClick;
	private Disposable maxSpeakTimeDisposable;
	private boolean started;
	private boolean canceled;
	OnHoldSpeakListener mListener;

	/**
	 * Read on every countdown tick, so setMaxSpeakSeconds also affects a countdown already
	 * running.
	 */
	private int maxSpeakSeconds = 60;

	public HoldSpeakButton(Context context) {
		this(context, null);
	}

	public HoldSpeakButton(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoldSpeakButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Being clickable makes super.onTouchEvent return true for ACTION_DOWN, which keeps the
		// rest of the gesture coming to this view.
		setClickable(true);
		setFocusable(true);
	}

	public void setMaxSpeakSeconds(int maxSpeakSeconds) {
		this.maxSpeakSeconds = maxSpeakSeconds;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x, y;
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			started = false;
			canceled = false;
			// If no listener is set when this fires, started stays false and the release reports
			// nothing.
			pendingLongClick = Observable.timer(200, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Long>() {

						@Override
						public void accept(@NonNull Long aLong) throws Exception {
							if (mListener != null)  {
								mListener.onStart();
								started = true;
								startTimer();
							}
						}
					});

			break;
		case MotionEvent.ACTION_MOVE:

			// Once the finger has left the view before the session started, later moves are
			// ignored, so coming back inside cannot revive it.
			if (!started && canceled) {
				break;
			}
			x = event.getX();
			y = event.getY();
			// Coordinates are relative to the view, so x of -1 or x past the measured width both
			// count as outside.
			if (x > getMeasuredWidth() || x < 0 || y > getMeasuredHeight() || y < 0) {
				if (pendingLongClick != null && !pendingLongClick.isDisposed()) {
					pendingLongClick.dispose();
					pendingLongClick = null;
				}
				if (!canceled && mListener != null) {
					mListener.onMove(false);
				}
				canceled = true;
			} else {
				if (canceled && mListener != null) {
					mListener.onMove(true);
				}
				canceled = false;
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// A release before the 200 ms start, or after the countdown ran out, only drops the
			// pending start.
			if (!started) {
				if (pendingLongClick != null && !pendingLongClick.isDisposed()) {
					pendingLongClick.dispose();
					pendingLongClick = null;
				}
				break;
			}
			cancelTimer();
			if (mListener != null) {
				if (canceled) {
					mListener.onCancel();
				} else {
					mListener.onEnd();
				}
			}

			break;
		}

		return super.onTouchEvent(event);
	}

	private void cancelTimer() {
		if (maxSpeakTimeDisposable != null && !maxSpeakTimeDisposable.isDisposed()) {
			maxSpeakTimeDisposable.dispose();
			maxSpeakTimeDisposable = null;
		}
	}

	private void startTimer() {
		// interval emits 0 at once, then 1, 2 and so on each second. With 60 seconds the listener
		// gets onTick(60) down to onTick(1); at tick 60 secondsLeft is 0, so the countdown stops,
		// onEnd fires and started is cleared, which makes the later release silent.
		maxSpeakTimeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {

					@Override
					public void accept(@NonNull Long aLong) throws Exception {
						int secondsLeft = maxSpeakSeconds - aLong.intValue();
						if (secondsLeft <= 0) {
							cancelTimer();
							if (mListener != null) {
								mListener.onEnd();
							}
							started = false;
						} else {
							if (mListener != null) {
								mListener.onTick(secondsLeft);
							}
						}
					}
				});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A hold still running when the view leaves its window drops its pending start and countdown.
		if (pendingLongClick != null && !pendingLongClick.isDisposed()) {
			pendingLongClick.dispose();
		}
		cancelTimer();
	}

	public void setOnHoldSpeakListener(OnHoldSpeakListener mListener) {
		this.mListener = mListener;
	}

	public interface OnHoldSpeakListener {
		void onStart();
		void onMove(boolean statusChanged);
		void onCancel();
		void onEnd();
		void onTick(int countdown);
	}
}
