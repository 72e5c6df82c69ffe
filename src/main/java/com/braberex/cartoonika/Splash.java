/*
 * Runs the launch screen and seeds the local database with default content. The pointer image
 * slides in, and at 1, 2 and 3 seconds a posted step plays the zoom-out animation, changes the
 * background colour and swaps the face image; each zoom-out is followed by a zoom-in through
 * onAnimationEnd. At 4 seconds the menu activity is started and this one finishes. A separate
 * thread meanwhile writes fourteen default packages and, if no stickers exist yet, one sticker per
 * asset file in each content folder plus fixed colour and font entries. onDestroy drops any steps
 * still pending.
 */
package com.braberex.cartoonika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

public class Splash extends Activity implements Animation.AnimationListener{

	// Package category ids
	static final int HEAD = 1;
	static final int BODY = 2;
	static final int BACKGROUND = 3;
	static final int OBJECT = 4;
	static final int COLOR = 5;
	static final int FONT = 6;

	RelativeLayout back;
	ImageView face, pointer;
	/**
	 * Holds the activity as a Context so the anonymous Runnables and the seeding thread can reach
	 * it without qualifying `this`.
	 */
	Context c=this;
	
	/**
	 * Only `out` has a listener. It drives the zoom-out then zoom-in pulse.
	 */
	Animation in, out, comin;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		face =(ImageView) findViewById(R.id.face);
		pointer=(ImageView) findViewById(R.id.facepointer);
		back=(RelativeLayout) findViewById(R.id.splashBack);
		
		out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
		in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
		comin = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translat_in);
		// Registers only `out`, so onAnimationEnd is called only when a zoom-out finishes.
		out.setAnimationListener(this);
		
		pointer.setVisibility(View.VISIBLE);
		pointer.startAnimation(comin);
		   
		// Created on the main thread, so every posted Runnable runs on the UI thread. Each delay
		// counts from this moment, so the steps fire about 1, 2, 3 and 4 seconds after onCreate.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		    	pointer.startAnimation(out);
		    	back.setBackgroundColor(Color.parseColor("#b0b104"));
		    	face.setImageDrawable(getResources().getDrawable(R.drawable.face2));

			}
		}, 1000);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		    	pointer.startAnimation(out);
		    	back.setBackgroundColor(Color.parseColor("#b13304"));
		    	face.setImageDrawable(getResources().getDrawable(R.drawable.face3));

			}
		}, 2000);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		    	pointer.startAnimation(out);
		    	back.setBackgroundColor(Color.parseColor("#8db104"));
		    	face.setImageDrawable(getResources().getDrawable(R.drawable.face4));

			}
		}, 3000);
		// Last step. Nothing here waits for the seeding thread, so the menu may open before
		// seeding ends.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
            	// This method will be executed once the timer is over
            	// Start your app main activity
		        Intent i = new Intent(c, MenuActivity.class);
		        startActivity(i);
		
		        // close this activity
		        finish();


			}
		}, 4000);
		
		// Database writes run off the UI thread so the animation stays responsive. Each package's
		// thumbnail field points at one asset file; the colour and font packages have an empty
		// one.
		new Thread(new Runnable() {
	           public void run() {
	        	   MySQLiteHelper db = new MySQLiteHelper(c);
       	           db.addPackage(new Package(1, HEAD, "head_boy_default", "boy_face", "default", "face_boy/1.png", 0));
       	           db.addPackage(new Package(2, HEAD, "head_girl_default", "girl_face", "default", "face_girl/1.png", 0));
       	           db.addPackage(new Package(3, BODY, "body_boy_default", "boy_body", "default", "body_boy/1.png", 0));
       	           db.addPackage(new Package(4, BODY, "body_girl_default", "girl_body", "default", "body_girl/1.png", 0));
       	           db.addPackage(new Package(5, BACKGROUND, "background_default", "background", "default", "back/bsf.png", 0));
       	           db.addPackage(new Package(6, OBJECT, "bedroom_default", "bedroom", "default", "bedroom/1.png", 0));
       	           db.addPackage(new Package(7, OBJECT, "car_default", "car", "default", "car/3.png", 0));
       	           db.addPackage(new Package(8, OBJECT, "food_default", "food", "default", "food/1.png", 0));
       	           db.addPackage(new Package(9, OBJECT, "kitchen_default", "kitchen", "default", "kitchen/1.png", 0));
       	           db.addPackage(new Package(10, OBJECT, "sport_default", "sport", "default", "sport/3.png", 0));
       	           db.addPackage(new Package(11, OBJECT, "tvroom_default", "tvroom", "default", "tv/1.png", 0));
       	           db.addPackage(new Package(12, OBJECT, "workplace_default", "workplace", "default", "workplace/4.png", 0));
       	           db.addPackage(new Package(13, COLOR, "color_default", "color", "default", "", 0));
       	           db.addPackage(new Package(14, FONT, "font_default", "font", "default", "", 0));
       	           // Stickers are seeded only when the table is empty, so later launches do not
       	           // add them again.
       	           if(db.getAllSticker().isEmpty()){
       	        	   int i;
	       	          	String[] boy_heads=listAssetFiles("face_boy");
	       	          	// Each sticker's thumbnail is the folder plus the asset file name, e.g.
	       	          	// folder "face_boy" and file "2.png" give "face_boy/2.png", tagged with
	       	          	// the matching package code.
	       	          	for( i=0; i<boy_heads.length; i++){
	       	          		db.addSticker(new Sticker("head_boy_default", "face_boy/"+boy_heads[i]));
	       	          	}
	       	          	String[] girl_heads=listAssetFiles("face_girl");
	       	          	for( i=0; i<girl_heads.length; i++){
		       	          	db.addSticker(new Sticker("head_girl_default", "face_girl/"+girl_heads[i]));
	       	          	}
	       	          	String[] boy_body=listAssetFiles("body_boy");
	       	          	for( i=0; i<boy_body.length; i++){
		       	          	db.addSticker(new Sticker("body_boy_default", "body_boy/"+boy_body[i]));
	       	          	}
	       	          	String[] girl_body=listAssetFiles("body_girl");
	       	          	for( i=0; i<girl_body.length; i++){
		       	          	db.addSticker(new Sticker("body_girl_default", "body_girl/"+girl_body[i]));
	       	          	}
	       	          	String[] bg=listAssetFiles("back");
	       	          	for( i=0; i<bg.length; i++){
		       	          	db.addSticker(new Sticker("background_default", "back/"+bg[i]));
	       	          	}
	       	          	String[] bedroom=listAssetFiles("bedroom");
	       	          	for( i=0; i<bedroom.length; i++){
		       	          	db.addSticker(new Sticker("bedroom_default", "bedroom/"+bedroom[i]));
	       	          	}
	       	          	String[] car=listAssetFiles("car");
	       	          	for( i=0; i<car.length; i++){
		       	          	db.addSticker(new Sticker("car_default", "car/"+car[i]));
	       	          	}
	       	          	String[] food=listAssetFiles("food");
	       	          	for( i=0; i<food.length; i++){
		       	          	db.addSticker(new Sticker("food_default", "food/"+food[i]));
	       	          	}
	       	          	String[] kitchen=listAssetFiles("kitchen");
	       	          	for( i=0; i<kitchen.length; i++){
		       	          	db.addSticker(new Sticker("kitchen_default", "kitchen/"+kitchen[i]));
	       	          	}
	       	          	String[] sport=listAssetFiles("sport");
	       	          	for( i=0; i<sport.length; i++){
		       	          	db.addSticker(new Sticker("sport_default", "sport/"+sport[i]));
	       	          	}
	       	          	String[] tv=listAssetFiles("tv");
	       	          	for( i=0; i<tv.length; i++){
		       	          	db.addSticker(new Sticker("tvroom_default", "tv/"+tv[i]));
	       	          	}
	       	          	String[] workplace=listAssetFiles("workplace");
	       	          	for( i=0; i<workplace.length; i++){
		       	          	db.addSticker(new Sticker("workplace_default", "workplace/"+workplace[i]));
	       	          	}
	       	          	// Colour and font stickers keep a hex colour string or a font asset name
	       	          	// in the thumbnail field instead of an image path.
	       	          	String color[]={"#000000", "#E74C3C", "#E67E22", "#F1C40F", "#2ECC71", "#1ABC9C"};
	       	          	for( i=0; i<color.length; i++){
		       	          	db.addSticker(new Sticker("color_default", color[i]));
	       	          	}
	       	          	String[] font ={"DroidNaskh-Regular.ttf", "W_homa.TTF", "ANasr.ttf"};
	       	          	for( i=0; i<font.length; i++){
       	          			db.addSticker(new Sticker("font_default", font[i]));
	       	          	}
       	           }
	           }
		   }).start();	

	}
	/**
	 * Returns the names of the files directly inside the given assets folder. If listing throws
	 * IOException, it returns null.
	 */
	private String[] listAssetFiles(String path) {

        String [] list = null;
        try {
            list = getAssets().list(path);
            return list;
        } catch (IOException e) {
             e.getStackTrace();
        }

        return list;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the 4 s are up must not open the menu afterwards.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	public void onAnimationEnd(Animation a) {
		// Chains zoom-in only after a zoom-out ends, so each timed step plays as an out-then-in
		// pulse.
		if(a==out)
			pointer.startAnimation(in);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
