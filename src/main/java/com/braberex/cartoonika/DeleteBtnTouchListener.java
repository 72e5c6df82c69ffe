package com.braberex.cartoonika;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** Removes the sticker from the frame and from the sticker list when its delete button is released. */
public class DeleteBtnTouchListener implements View.OnTouchListener {

	private final SingleFingerView sfv;

	public DeleteBtnTouchListener(Context context, SingleFingerView sfv) {
		this.sfv = sfv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP) {
			NewPostActivity.frame.removeView(sfv);
			NewPostActivity.stickersInView.remove(sfv);
		}
		return true;
	}
}
