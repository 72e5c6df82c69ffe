package com.braberex.cartoonika;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Scales and rotates the sticker image about its centre as its push button is dragged. */
public class PushBtnTouchListener implements View.OnTouchListener {

	private static final int MIN_SIZE = 20;
	private final ImageView image, delete, edit, flip;
	private double lastDist, lastAngle;

	public PushBtnTouchListener(Context context, ImageView image, ImageView delete,
			ImageView edit, ImageView flip) {
		this.image = image;
		this.delete = delete;
		this.edit = edit;
		this.flip = flip;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
		float cx = lp.leftMargin + lp.width / 2f;
		float cy = lp.topMargin + lp.height / 2f;
		// Finger in the coordinates of the image's parent, the same ones the margins use.
		int[] loc = new int[2];
		((View) image.getParent()).getLocationOnScreen(loc);
		double fx = event.getRawX() - loc[0] - cx;
		double fy = event.getRawY() - loc[1] - cy;
		double dist = Math.sqrt(fx * fx + fy * fy);
		double angle = Math.toDegrees(Math.atan2(fy, fx));
		if (action == MotionEvent.ACTION_MOVE && lastDist > 0 && dist > 0) {
			double ratio = dist / lastDist;
			lp.width = Math.max(MIN_SIZE, (int) Math.round(lp.width * ratio));
			lp.height = Math.max(MIN_SIZE, (int) Math.round(lp.height * ratio));
			lp.leftMargin = Math.round(cx - lp.width / 2f);
			lp.topMargin = Math.round(cy - lp.height / 2f);
			image.setLayoutParams(lp);
			double delta = angle - lastAngle;
			// Takes the short way when atan2 wraps around at +-180 degrees.
			if (delta > 180) delta -= 360;
			if (delta < -180) delta += 360;
			image.setRotation(image.getRotation() + (float) delta);
			// Same places as SingleFingerView.setViewToAttr, from the image's bottom-right corner.
			int step = NewPostActivity.isSmall ? 40 : 80;
			placeButton(v, lp, 0);
			placeButton(delete, lp, step);
			placeButton(edit, lp, 2 * step);
			placeButton(flip, lp, 2 * step);
		}
		lastDist = dist;
		lastAngle = angle;
		return true;
	}

	/** Centres the button on the image's bottom-right corner, then shifts it shift pixels left. */
	private static void placeButton(View button, FrameLayout.LayoutParams imageLp, int shift) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
		lp.leftMargin = imageLp.leftMargin + imageLp.width - lp.width / 2 - shift;
		lp.topMargin = imageLp.topMargin + imageLp.height - lp.height / 2;
		button.setLayoutParams(lp);
	}
}
