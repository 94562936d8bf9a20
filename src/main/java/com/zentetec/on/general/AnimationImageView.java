/*
 * Plays a frame animation on an ImageView by swapping drawable resources through postDelayed
 * callbacks on the view's own queue. Callers set the frames and timings, then call startAnimation,
 * which picks the endless or the counted loader. Each loader shows one frame and posts a Runnable
 * that calls it again with the next index. The _allowAnim flag and the last posted Runnable are
 * the shared stop state: stopAnimation clears the flag and removes that Runnable, and detaching
 * from the window does the same.
 */
package com.zentetec.on.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {

	public Context mContext = null;

	private int[] mDrawableResArr = null;

	private int mFLInterval = 100;

	private int mSIInterval = 100;

	/**
	 * -1 runs forever; any other value is a count of full passes.
	 */
	private int mNLoop = -1;

	private boolean _allowAnim = true;

	private Runnable _currentRunnble = null;

	public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		mContext = context;

	}

	public AnimationImageView(Context context, AttributeSet attrs) {

		super(context, attrs);

		mContext = context;

	}

	public AnimationImageView(Context context) {

		super(context);

		mContext = context;

	}

	public boolean isAnimationPlaying() {

		return false;

	}

	public void setAnimationImages(int[] drawableResArr) {

		this.mDrawableResArr = drawableResArr;

	}

	public void setFullLoopInterval(int interval) {

		this.mFLInterval = interval;

	}

	public void setImageSwitchInterval(int interval) {

		this.mSIInterval = interval;

	}

	public void setTotalNumberOfLoop(int nLoop) {

		this.mNLoop = nLoop;

	}

	public void startAnimation() {

		// Cancels the pending frame before the flag is set again, so a restart leaves one chain of
		// callbacks.
		stopAnimation();

		_allowAnim = true;

		if (this.mDrawableResArr != null) {

			if (mNLoop == -1) {

				this.loadAnimation(this.mDrawableResArr, 0);

			} else {

				this.loadAnimation(this.mDrawableResArr, 0, 0);

			}

		}

	}

	/**
	 * Endless variant. It shows the current frame, then schedules the next one after mSIInterval
	 * ms, or after mFLInterval ms when wrapping to 0 past the end.
	 */
	public void loadAnimation(final int[] resArr, final int currentPosition) {

		if (_allowAnim) {

			this.setImageResource(resArr[currentPosition]);

			this.postDelayed(_currentRunnble = new Runnable() {

				@Override
				public void run() {

					if (_allowAnim) {

						int newPosition = currentPosition + 1;

						if (newPosition >= resArr.length) {

							newPosition = 0;

						}

						loadAnimation(resArr, newPosition);

					}

				}

			}, (currentPosition + 1 >= resArr.length) ? mFLInterval : mSIInterval);

		}

	}

	/**
	 * Counted variant, which also receives the number of passes finished so far. With three frames
	 * and mNLoop 2 it shows 0,1,2,0,1,2; on the next wrap newLoop reaches 2 and the view rests on
	 * frame 0. With mNLoop 0 the first tick already fails the check. resArr needs at least one
	 * frame, or the first index throws.
	 */
	public void loadAnimation(final int[] resArr, final int currentPosition,
			final int currentLoop) {

		if (_allowAnim) {

			this.setImageResource(resArr[currentPosition]);

			this.postDelayed(_currentRunnble = new Runnable() {

				@Override
				public void run() {

					if (_allowAnim) {

						int newPosition = currentPosition + 1;

						int newLoop = currentLoop;

						if (newPosition >= resArr.length) {

							newPosition = 0;

							newLoop++;

						}

						if (newLoop < mNLoop) {

							loadAnimation(resArr, newPosition, newLoop);

						} else {

							setImageResource(resArr[0]);

						}

					}

				}

			}, (currentPosition + 1 >= resArr.length) ? mFLInterval : mSIInterval);

		}

	}

	public void stopAnimation() {

		_allowAnim = false;

		if (_currentRunnble != null) {

			this.removeCallbacks(_currentRunnble);

		}

	}
	
	@Override
	protected void onDetachedFromWindow(){
		
		super.onDetachedFromWindow();
		
		this.stopAnimation();
		
	}

}
