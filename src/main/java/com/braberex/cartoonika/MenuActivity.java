/*
 * Inflates the menu layout and makes the newpost view start NewPostActivity; the menu stays on the
 * back stack beneath the editor.
 */
package com.braberex.cartoonika;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The menu that Splash opens. Its one button opens the editor.
 */
public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		findViewById(R.id.newpost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, NewPostActivity.class));
			}
		});
	}
}
