package com.braberex.cartoonika;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Selects a sticker when its image is touched and drags the image and its buttons with the finger. */
public class ViewOnTouchListener implements View.OnTouchListener {

	private final SingleFingerView sfv;
	private final ImageView push, delete, edit, flip;
	private float lastX, lastY;

	public ViewOnTouchListener(SingleFingerView sfv, ImageView push, ImageView delete,
			ImageView edit, ImageView flip) {
		this.sfv = sfv;
		this.push = push;
		this.delete = delete;
		this.edit = edit;
		this.flip = flip;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				NewPostActivity.hideAllBtns();
				NewPostActivity.selectSticker(sfv);
				push.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				// isText is a Boolean that stays null until SetSticker runs.
				if (Boolean.TRUE.equals(sfv.isText)) {
					edit.setVisibility(View.VISIBLE);
				} else {
					flip.setVisibility(View.VISIBLE);
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Whole pixels only; the remainder stays in lastX/lastY so slow drags do not drift.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX += dx;
				lastY += dy;
				if (dx != 0 || dy != 0) {
					moveBy(v, dx, dy);
					moveBy(push, dx, dy);
					moveBy(delete, dx, dy);
					moveBy(edit, dx, dy);
					moveBy(flip, dx, dy);
				}
				break;
		}
		return true;
	}

	private static void moveBy(View view, int dx, int dy) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lp.leftMargin += dx;
		lp.topMargin += dy;
		view.setLayoutParams(lp);
	}
}
