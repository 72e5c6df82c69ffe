/*
 * Runs a full-screen editor in which the user layers stickers and rendered text as
 * SingleFingerView children on a MyFrameLayout, then saves or shares the result as a JPEG. Toolbar
 * clicks load one category's packages from MySQLiteHelper into the package bar and preload one
 * package into the sticker bar. Package clicks refill the sticker bar, and sticker clicks either
 * add a sticker or, in the background category, replace the frame background. Text stickers go
 * through three dialogs in a fixed order: text input, then font, then colour, which finally calls
 * textAsBitmap. The static fields context, frame, stickersInView, categoryInUse and
 * MarketOnclickSticker let the static helpers work without an instance, so they are usable only
 * after onCreate has assigned them.
 */
package com.braberex.cartoonika;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewPostActivity extends Activity {
	HorizontalScrollView stickerscroller;
	HorizontalScrollView packagescroller;
	/**
	 * Order mirrors z-order on the frame: addSticker appends the newest sticker, and selectSticker
	 * moves a sticker to the end as it brings it to the front. onBackPressed uses the size to
	 * decide whether to offer saving.
	 */
	static  ArrayList<SingleFingerView> stickersInView;
	public LinearLayout stickers;
	public LinearLayout packages;
	/**
	 * Set to this activity in onCreate; every static helper uses it for database access, dialogs
	 * and assets.
	 */
	public static Context context;
	View.OnClickListener OnclickSticker;
	/**
	 * Static so the static font and colour dialogs can attach it to their download buttons.
	 */
	static View.OnClickListener MarketOnclickSticker;
	static MyFrameLayout frame;
	/**
	 * Sent to StoreActivity as the "CAT" extra. The toolbar sets it to 1–4 for the sticker
	 * categories and to 5 for text, and the font and colour dialogs also set it to 5.
	 */
	static int categoryInUse = 0 ;
	/**
	 * Chosen in onCreate for display heights of 350 or less; it selects small padding for pack
	 * icons and, like isMed, enables the sliding sticker bar.
	 */
	static boolean isSmall = false ;
	/**
	 * True only after the backgrounds tool is chosen; it makes a sticker tap replace the frame
	 * background instead of adding a sticker.
	 */
	boolean isBackground = false ;
	boolean isMed = false ;
	/**
	 * Picks a layout by display height, wires the listeners, and defers the first category load
	 * until the views are laid out.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView so the layout is inflated without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getActionBar()!= null)
		getActionBar().hide();
		// The height is in pixels. For example, 320 selects the small layout, 480 the medium
		// layout, and 800 the default layout.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int height = mDisplay.getHeight();
		if (height <= 350) {
			isSmall = true;
			setContentView(R.layout.activity_newpost_small);
		}
		else if (height <= 480){
			setContentView(R.layout.activity_newpost_med);
			isMed = true;
		}
		else 
		setContentView(R.layout.activity_newpost);
		// Must be set before any static helper runs, because addSticker and the dialogs build
		// views and database helpers from it.
		context = this;

		TextView fontDL = (TextView)findViewById(R.id.fontdl);
		Typeface nasr = Typeface.createFromAsset(getAssets(), "ANasr.ttf");
		fontDL.setTypeface(nasr);
		stickerscroller = (HorizontalScrollView) findViewById(R.id.scroller);
		packagescroller = (HorizontalScrollView) findViewById(R.id.packs);
		stickers = (LinearLayout) findViewById(R.id.sticker);
		packages = (LinearLayout) findViewById(R.id.packagee);
		// Recreated on every onCreate, so a restart through the reset dialog also clears the list
		// that onBackPressed checks.
		stickersInView = new ArrayList<SingleFingerView>();
		frame = (MyFrameLayout) findViewById(R.id.frame);
		frame.setBackgroundResource(R.drawable.defback);
		// Tapping empty canvas hides every sticker's push button and collapses the sticker bar.
		frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllBtns();
				hideStickersBar();
			}
		});

		// The tapped view's id is the sticker's database id, assigned in fillStickers. Stickers
		// from the listed default package codes are decoded from assets, and all others are
		// decoded from the app's files directory through getThumbnail.
		OnclickSticker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideStickersBar();
				MySQLiteHelper db = new MySQLiteHelper(context);
				Sticker mSticker = db.getSticker(v.getId());
				if (isBackground){
					if (mSticker.getPackage_code().equals("head_boy_default") || mSticker.getPackage_code().equals("head_girl_default") ||
							mSticker.getPackage_code().equals("body_boy_default") || mSticker.getPackage_code().equals("body_girl_default") ||
							mSticker.getPackage_code().equals("background_default") || mSticker.getPackage_code().equals("bedroom_default") ||
							mSticker.getPackage_code().equals("car_default") || mSticker.getPackage_code().equals("food_default") ||
							mSticker.getPackage_code().equals("kitchen_default") || mSticker.getPackage_code().equals("sport_default") ||
							mSticker.getPackage_code().equals("tvroom_default") || mSticker.getPackage_code().equals("workplace_default") ){
						Drawable d = new BitmapDrawable(getResources(), getBitmapFromAsset(mSticker.getThumbnail()));
						// setBackground exists only from Jelly Bean on, so older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							frame.setBackground(d);
						else
							frame.setBackgroundDrawable(d);
					}
					else {
						Drawable d = new BitmapDrawable(getResources(), getThumbnail(mSticker.getThumbnail()));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							frame.setBackground(d);
						else
							frame.setBackgroundDrawable(d);
					}
				}
				else {
				if (mSticker.getPackage_code().equals("head_boy_default") || mSticker.getPackage_code().equals("head_girl_default") ||
						mSticker.getPackage_code().equals("body_boy_default") || mSticker.getPackage_code().equals("body_girl_default") ||
						mSticker.getPackage_code().equals("background_default") || mSticker.getPackage_code().equals("bedroom_default") ||
						mSticker.getPackage_code().equals("car_default") || mSticker.getPackage_code().equals("food_default") ||
						mSticker.getPackage_code().equals("kitchen_default") || mSticker.getPackage_code().equals("sport_default") ||
						mSticker.getPackage_code().equals("tvroom_default") || mSticker.getPackage_code().equals("workplace_default") )
					{
						Bitmap b = getBitmapFromAsset(mSticker.getThumbnail());
						// The bitmap's natural height and width become the sticker's initial size;
						// false marks it as an image rather than text.
						addSticker(b, b.getHeight(), b.getWidth(), false, null);
					}

				else {
					Bitmap b = getThumbnail(mSticker.getThumbnail());
					addSticker(b, b.getHeight(),b.getWidth(),false,null);}
				}
			}
		};
		// Static twin of the MarketOnclickSticker method below, kept in a field so static code can
		// reuse it.
		MarketOnclickSticker = new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideStickersBar();
				Intent store = new Intent(context, StoreActivity.class);
				store.putExtra("CAT", categoryInUse);
				startActivity(store);
			}
		};
		findViewById(R.id.icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NewPostActivity.context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("پاک کردن صفحه")
				.setMessage("می خوای دوباره شروع کنی ؟")
				.setPositiveButton("آره", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Re-running onCreate re-inflates the layout, resets the frame background
						// and creates a new empty stickersInView, which clears the canvas.
						onCreate(null);
					}})
				.setNegativeButton("نه", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		// Posted so it runs after layout: fillPacks and fillStickers size each icon from the bars'
		// measured height, which is zero before measuring. The editor then opens on the heads
		// category.
		packages.post(new Runnable() { 
			@Override
			public void run() {
				OnToolBarClick(findViewById(R.id.heads));
				hideStickersBar();
			}
		});
	}

	/**
	 * Captures the frame as drawn and writes it as a JPEG under the Cartoonika/Photos folder on
	 * external storage. A failed write is told to the user and returns null instead of the file Uri.
	 */
	private Uri SaveImage() {
		// Looks the frame up again from the current content view before capturing it.
		frame = (MyFrameLayout) findViewById(R.id.frame);
		// Hides the handles and the sticker bar first so they do not appear in the captured image.
		hideAllBtns();
		hideStickersBar();
		frame.setDrawingCacheEnabled(true);
		// The copy is taken while the cache is enabled, so disabling the cache afterwards does not
		// affect the saved bitmap.
		Bitmap bitmap = Bitmap.createBitmap(frame.getDrawingCache());
		frame.setDrawingCacheEnabled(false);
		
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Cartoonika/Photos");
		myDir.mkdirs();
		// The name is "crt-", then the current milliseconds, then five distinct digits, for
		// example crt-<millis>47192.jpg.
		String fname = "crt-"+ Long.toString((System.currentTimeMillis())) + UniqueRandomNumbers() +
				".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// compress reports failure by returning false, so that case is turned into an
				// exception and ends in the same toast and null result as a write error.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
					throw new IOException("JPEG not written");
				out.flush();
			} finally {
				out.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "ذخیره نشد", Toast.LENGTH_LONG).show();
			return null;
		} 
		return Uri.fromFile(file);
	}

	/**
	 * Shuffles the digits 1–9 and keeps the first five, so the result is always five distinct
	 * non-zero digits, such as "73918". There are 9·8·7·6·5 = 15120 possible strings.
	 */
	public String UniqueRandomNumbers() {
		String number = "";
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 1; i < 10; i++) {
			list.add(i);
		}
		Collections.shuffle(list);

		for (int i = 0; i < 5; i++) {
			number += Integer.toString(list.get(i));
		}
		return number;
	}


	/**
	 * Static, so the colour dialog can call it; it requires onCreate to have set context and
	 * frame. istext and text are stored on the view so that openTextdialog can later prefill
	 * sfv.mText.
	 */
	public static void addSticker(Bitmap sticker, int height, int width,Boolean istext,String text) {
		SingleFingerView x = new SingleFingerView(context);
		x.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		Drawable d = new BitmapDrawable(context.getResources(), sticker);
		x.SetSticker(d,height,width,istext,text);
		// Adding the view last puts it on top, and appending it to stickersInView keeps the list
		// in the same order.
		frame.addView(x);
		stickersInView.add(x);

	}

	/**
	 * Removing and then re-adding moves the sticker to the end of the list, matching
	 * bringChildToFront. A sticker that is not in the list is simply appended.
	 */
	public static void selectSticker(SingleFingerView sticker) {
		stickersInView.remove(sticker);
		frame.bringChildToFront(sticker);
		stickersInView.add(sticker);
	}

	public static void hideAllBtns() {
		for (SingleFingerView stickerInView : stickersInView) {
			stickerInView.hidePushBtn();
		}

	}

	/**
	 * The clicked icon's id is the package id set in fillPacks. The local list shadows the
	 * stickers layout field only inside this method.
	 */
	public void PackageOnClick(View v) {
		if (stickers.getVisibility() == View.GONE)
			ShowStickersBar();
		int pack_id = v.getId();
		MySQLiteHelper db = new MySQLiteHelper(context);
		List<Sticker> stickers = db.getStikersInPackage(pack_id);
		fillStickers(stickers);
	}

	/**
	 * Clears the sticker bar and adds one square ImageView per sticker, sized to the bar's
	 * measured height. Each view's id is the sticker id so that OnclickSticker can look the
	 * sticker up again.
	 */
	public void fillStickers(List<Sticker> list) {
		stickers.removeAllViews();
		for (Sticker sticker : list) {
			ImageView iv = new ImageView(this);
			iv.setId(sticker.getId());
			iv.setLayoutParams(new LayoutParams(stickers.getMeasuredHeight(),
					LayoutParams.FILL_PARENT));
			iv.setPadding(10, 10, 10, 10);
			if (sticker.getPackage_code().equals("head_boy_default") || sticker.getPackage_code().equals("head_girl_default") ||
					sticker.getPackage_code().equals("body_boy_default") || sticker.getPackage_code().equals("body_girl_default") ||
					sticker.getPackage_code().equals("background_default") || sticker.getPackage_code().equals("bedroom_default") ||
					sticker.getPackage_code().equals("car_default") || sticker.getPackage_code().equals("food_default") ||
					sticker.getPackage_code().equals("kitchen_default") || sticker.getPackage_code().equals("sport_default") ||
					sticker.getPackage_code().equals("tvroom_default") || sticker.getPackage_code().equals("workplace_default") )
						iv.setImageBitmap(getBitmapFromAsset(sticker.getThumbnail()));
					else {		
				String fullPath = getApplicationContext().getFilesDir().toString()+"/"+sticker.getThumbnail();
				Bitmap thumbImage = null;
				try {
					// Downloaded stickers are decoded in full from the files directory, then
					// scaled and centre-cropped to 150×150 for the bar.
					thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fullPath), 150, 150);
				} catch(OutOfMemoryError e) {
					Toast.makeText(context, "حافظه پر است", Toast.LENGTH_LONG).show();
					// On memory exhaustion the user is told and the activity is finished.
					finish();
			}
				iv.setImageBitmap(thumbImage);

			}
			iv.setOnClickListener(OnclickSticker);
			stickers.addView(iv);
		}

	}

	/**
	 * Rebuilds the package bar with one square icon per package. Downloaded packages are shown as
	 * 100×100 thumbnails, and clicking an icon routes its id to PackageOnClick.
	 */
	public void fillPacks(List<Package> packlist) {
		packages.removeAllViews();
		for (Package pack : packlist) {
			ImageView packIcon = new ImageView(this);
			packIcon.setLayoutParams(new LayoutParams(packages.getMeasuredHeight(),
					LayoutParams.FILL_PARENT));
			// Built-in packs are bundled as assets, downloaded ones live in the files dir
			if (pack.getId() == 1 || pack.getId() == 2 ||pack.getId() == 3 ||pack.getId() == 4
					|| pack.getId() == 5 ||pack.getId() == 6 ||pack.getId() == 7 ||pack.getId() == 8
					|| pack.getId() == 9 ||pack.getId() == 10 ||pack.getId() == 11 ||pack.getId() == 12 )
			packIcon.setImageBitmap(getBitmapFromAsset(pack.getThumbnail()));
			else {
				String fullPath = getApplicationContext().getFilesDir().toString()+"/"+pack.getThumbnail();
				Bitmap thumbImage = null;
				try {
					thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fullPath), 100, 100);
				} catch(OutOfMemoryError e) {
					Toast.makeText(context, "حافظه پر است", Toast.LENGTH_LONG).show();
					finish();
			}
				packIcon.setImageBitmap(thumbImage);
			}

			// Small screens get 3 px padding, and all others get 10 px.
			if (!isSmall)
			packIcon.setPadding(10, 10, 10, 10);
			else  packIcon.setPadding(3, 3, 3, 3);
			packIcon.setId(pack.getId());
			packIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PackageOnClick(v);
					
				}
			});
			packages.addView(packIcon);
		}
	}

	/**
	 * Only the small and medium layouts collapse the bar; on the default layout this does nothing.
	 */
	public void hideStickersBar() {
		if(isSmall || isMed){
		final Integer delay = 300;
		if (stickers.getVisibility() == View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
					0.0f, 120);
			animation.setDuration(delay);
			stickers.startAnimation(animation);
			Handler handler = new Handler();
			// GONE is applied only after the 300 ms slide of 120 px has finished, so the animation
			// stays visible; setting it immediately would make the bar vanish without sliding.
			handler.postDelayed(new Runnable() {
				public void run() {
					stickers.setVisibility(View.GONE);
					stickerscroller.setVisibility(View.GONE);
				}
			}, delay); 
		}
		}
	}

	/**
	 * Makes the bar visible at once and slides it up from 120 px below its place over 300 ms,
	 * mirroring hideStickersBar. It acts only on small and medium layouts and only when the bar is
	 * GONE.
	 */
	public void ShowStickersBar() {
		if(isSmall || isMed){
		final Integer delay = 300;
		if (stickers.getVisibility() == View.GONE) {
			stickerscroller.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
					120, 0.0f);
			animation.setDuration(delay);
			stickers.startAnimation(animation);
			stickers.setVisibility(View.VISIBLE);
		}
		}
	}

	/**
	 * Slides the font bar down 300 px and hides it once the animation ends. On small and medium
	 * layouts the storeplus view is shown again because the font bar no longer covers its space.
	 */
	public void HideFontBar() {
		final Integer delay = 300;
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.fontbar);
		if (rl.getVisibility() == View.VISIBLE) {
			if(isSmall || isMed)
				findViewById(R.id.storeplus).setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
					0.0f, 300.0f);
			animation.setDuration(delay);
			rl.startAnimation(animation);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					rl.setVisibility(View.GONE);
				}
			}, delay); 
		}
		
	}

	/**
	 * Shows the font bar and slides it up over 300 ms. On small and medium layouts storeplus is
	 * made INVISIBLE, which keeps its space in the layout.
	 */
	public void ShowFontBar() {
		final Integer delay = 300;
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.fontbar);
		if (rl.getVisibility() == View.GONE) {
			if(isSmall || isMed)
				findViewById(R.id.storeplus).setVisibility(View.INVISIBLE);
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
					300.0f, 0.0f);
			animation.setDuration(delay);
			rl.startAnimation(animation);
			rl.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Dispatches the toolbar buttons. Each sticker category loads its packages and preloads one
	 * package: heads use category 1 and package 1, bodies category 2 and package 3, backgrounds
	 * category 3 and package 5, and objects category 4 and package 6.
	 */
	public void OnToolBarClick(View v) {
		MySQLiteHelper db = new MySQLiteHelper(context);
		switch (v.getId()) {
		case R.id.heads:
			packages.removeAllViews();
			HideFontBar();
			List<Package> headpacks = db.getPacksWhereCategoryIs(1);
			fillPacks(headpacks);
			stickers.removeAllViews();
			List<Sticker> stickers1 = db.getStikersInPackage(1);
			fillStickers(stickers1);
			ShowStickersBar();
			categoryInUse = 1;
			isBackground = false;
			break;
		case R.id.bodies:
			packages.removeAllViews();
			HideFontBar();
			List<Package> bodypacks = db.getPacksWhereCategoryIs(2);
			fillPacks(bodypacks);
			stickers.removeAllViews();
			List<Sticker> stickers2 = db.getStikersInPackage(3);
			fillStickers(stickers2);
			ShowStickersBar();
			categoryInUse = 2;
			isBackground = false;
			break;
		case R.id.backgrounds:
			packages.removeAllViews();
			HideFontBar();
			List<Package> backpacks = db.getPacksWhereCategoryIs(3);
			fillPacks(backpacks);
			stickers.removeAllViews();
			List<Sticker> stickers3 = db.getStikersInPackage(5);
			fillStickers(stickers3);
			ShowStickersBar();
			categoryInUse = 3;
			isBackground = true;
			break;
		case R.id.objects:
			packages.removeAllViews();
			HideFontBar();
			List<Package> objectpacks = db.getPacksWhereCategoryIs(4);
			fillPacks(objectpacks);
			stickers.removeAllViews();
			List<Sticker> stickers4 = db.getStikersInPackage(6);
			fillStickers(stickers4);
			ShowStickersBar();
			categoryInUse = 4;
			isBackground = false;
			break;
		case R.id.text:
			categoryInUse = 5;
			// Passing null makes the dialog chain create a new text sticker rather than edit an
			// existing one.
			openTextdialog(null);
			hideStickersBar();
			ShowFontBar();
			isBackground = false;
			break;
		case R.id.save:
			hideStickersBar();
			// Success is announced here; on failure SaveImage has already shown its own toast.
			Uri myuri = SaveImage();
			if (myuri != null)
				Toast.makeText(context, "ذخیره شد", Toast.LENGTH_SHORT).show();
			break;

		case R.id.sharee:
			try {
				Uri uri = SaveImage();
				// Sharing is skipped when saving failed, because there is no file to attach.
				if (uri == null)
					break;

				// Shares the saved file's Uri as the stream along with a fixed hashtag text,
				// through a chooser.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_TEXT,
						"#کارتونیکا");

				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "اشتراک گذاری"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		default:
			break;

		}
	}
	/**
	 * Behaves exactly like the static MarketOnclickSticker listener: it hides the bar and opens
	 * the store for the current category.
	 */
	public void MarketOnclickSticker(View v) {
		hideStickersBar();
		Intent store = new Intent(context, StoreActivity.class);
		store.putExtra("CAT", categoryInUse);
		startActivity(store);
	}

	/**
	 * Second step of the text flow. It collects font file names from every category-6 package and
	 * lists the "font_default" fonts, loaded from assets, before downloaded fonts, loaded from the
	 * files directory.
	 */
	public static void openFontdialog(final SingleFingerView sfv, final String text) {
		ArrayList<String>myfonts = new ArrayList<String>();
		ArrayList<String>mydefaultfonts = new ArrayList<String>();
		MySQLiteHelper db = new MySQLiteHelper(context);
		List<Package> fontpacks = db.getPacksWhereCategoryIs(6);
		for (int i=0;i< fontpacks.size() ;i++) {
			int id = fontpacks.get(i).getId();
			List<Sticker> font = db.getStikersInPackage(id);
			for (int j=0 ; j<font.size();j++){
				if (font.get(j).getPackage_code().equals("font_default"))
				mydefaultfonts.add(font.get(j).getThumbnail());
				else myfonts.add(font.get(j).getThumbnail());
			}
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.scroll_dialog);
		TextView title = (TextView)dialog.findViewById(R.id.dialogtitle);
		Typeface negar = Typeface.createFromAsset(context.getAssets(), "ANegaar.ttf");
		title.setTypeface(negar);
		title.setText("انتخاب فونت");
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.fontdialogll);

		// Each entry previews the entered text in its own typeface, so the tapped view's typeface
		// is the one passed on to the colour step.
		View.OnClickListener onclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView)v;
				dialog.dismiss();
				openColordialog(sfv, text , tv.getTypeface());
			}
		}; 
		for (int i =0 ; i< mydefaultfonts.size();i++) {
			String font = mydefaultfonts.get(i);
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tv.setText(text);
			tv.setTextSize(25);
			tv.setPadding(10, 10, 10, 10);
			tv.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
			tv.setOnClickListener(onclick);
			ll.addView(tv);
		}
		for (int i =0 ; i< myfonts.size();i++) {
			String font = myfonts.get(i);
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tv.setText(text);
			tv.setTextSize(25);
			tv.setPadding(10, 10, 10, 10);
			tv.setTypeface(Typeface.createFromFile(new File(context.getFilesDir(),font)));
			tv.setOnClickListener(onclick);
			ll.addView(tv);
		}
		Typeface nasr = Typeface.createFromAsset(context.getAssets(), "ANasr.ttf");
		Button btn = new Button(context);
		btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btn.setText("دانلود فونت");
		btn.setBackgroundColor(Color.parseColor("#ff60b85e"));
		btn.setTextColor(Color.WHITE);
		btn.setTypeface(nasr);
		// Marks the text category so that the download button opens the store on it.
		categoryInUse = 5;
		btn.setOnClickListener(MarketOnclickSticker); 
		ll.addView(btn);
		dialog.show();

	}
	/**
	 * Last step of the text flow. Each category-5 sticker's thumbnail holds a colour string read
	 * by Color.parseColor, such as "#ff60b85e", and is shown as the text in the chosen typeface
	 * and that colour.
	 */
	public static void openColordialog(final SingleFingerView sfv, final String text ,final Typeface typeface) {
		ArrayList<String>mycolors = new ArrayList<String>();
		MySQLiteHelper db = new MySQLiteHelper(context);
		List<Package> colorpacks = db.getPacksWhereCategoryIs(5);
		for (int i=0;i< colorpacks.size() ;i++) {
			int id = colorpacks.get(i).getId();
			List<Sticker> color = db.getStikersInPackage(id);
			for (int j=0 ; j<color.size();j++){
				mycolors.add(color.get(j).getThumbnail());	
			}
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.scroll_dialog);
		Typeface negar = Typeface.createFromAsset(context.getAssets(), "ANegaar.ttf");
		TextView title = (TextView)dialog.findViewById(R.id.dialogtitle);
		title.setTypeface(negar);
		title.setText("انتخاب رنگ");
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.fontdialogll);
		View.OnClickListener onclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView)v;
				// Renders the text at size 100 in the tapped entry's colour and typeface. With no
				// sfv this adds a new text sticker; otherwise changePic updates the existing
				// sticker in place.
				Bitmap b = textAsBitmap(text, 100, tv.getCurrentTextColor(),tv.getTypeface());
				if (sfv == null) {
				addSticker(b, b.getHeight(), b.getWidth(), true, text);
				}
				else { sfv.changePic(b, text , tv.getTypeface(),tv.getCurrentTextColor());}
				dialog.dismiss();

			}
		};
		for (int i =0 ; i< mycolors.size();i++) {
			String color = mycolors.get(i);
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tv.setText(text);
			tv.setTextSize(25);
			tv.setPadding(10, 10, 10, 10);
			tv.setTypeface(typeface);
			tv.setTextColor(Color.parseColor(color));
			tv.setOnClickListener(onclick);
			ll.addView(tv);
		}
		Typeface nasr = Typeface.createFromAsset(context.getAssets(), "ANasr.ttf");
		Button btn = new Button(context);
		btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btn.setText("دانلود رنگ");
		btn.setBackgroundColor(Color.parseColor("#ff60b85e"));
		btn.setTextColor(Color.WHITE);
		btn.setTypeface(nasr);
		categoryInUse = 5;
		btn.setOnClickListener(MarketOnclickSticker); 
		ll.addView(btn);
		dialog.show();

	}

	/**
	 * First step of the text flow. With an sfv it edits that sticker, prefilling its text with the
	 * cursor at the end; with null it creates a new sticker.
	 */
	public static void openTextdialog (final SingleFingerView sfv) {	
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.textinput_dialog);
		Typeface negar = Typeface.createFromAsset(context.getAssets(), "ANegaar.ttf");
		Typeface nasr = Typeface.createFromAsset(context.getAssets(), "ANasr.ttf");
		TextView title = (TextView)dialog.findViewById(R.id.dialogtitle);
		title.setTypeface(negar);
		final EditText edittext = (EditText)dialog.findViewById(R.id.edittext);
		if (sfv != null) {
			edittext.setText(sfv.mText);
			edittext.setSelection(edittext.getText().length());
		}
		Button doneButton = (Button) dialog.findViewById(R.id.doneBtn);
		doneButton.setTypeface(nasr);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelButton.setTypeface(nasr);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is ignored and the dialog stays open, so later steps always receive
				// non-empty text; textAsBitmap could not create a bitmap of zero width.
				if (!edittext.getText().toString().isEmpty()) {
					dialog.dismiss();
					String txt = edittext.getText().toString();
					openFontdialog(sfv,txt);
				}
			}
		});
		dialog.show();

	}

	/**
	 * Sizes the bitmap to fit one line exactly. ascent is negative, so with an ascent of -74.3 and
	 * a descent of 19.6 the baseline is (int)(74.8) = 74 and the height is (int)(74 + 19.6 + 0.5)
	 * = 94. The text is drawn from x = 0 on that baseline.
	 */
	public static Bitmap textAsBitmap(String text, float textSize,int textColor, Typeface tf) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		if (tf !=null)
			paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.LEFT);
		float baseline = (int) (-paint.ascent() + 0.5f); 
		// The width is the measured advance rounded to the nearest pixel; empty text gives 0,
		// which createBitmap rejects.
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded. On memory exhaustion it tells the
	 * user, finishes the activity and also returns null.
	 */
	private Bitmap getBitmapFromAsset(String strName)
	{
		Bitmap bitmap = null;
		AssetManager assetManager = getAssets();
		InputStream istr;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} 
		catch (IOException e) 
		{
		e.printStackTrace();
		} catch(OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(), "حافظه پر است", Toast.LENGTH_LONG).show();
			finish();
		}
		return bitmap;
	}
	/**
	 * First decodes the file by path in the files directory. If that yields null, it retries by
	 * decoding a stream opened on getFileStreamPath(filename). If both fail, it returns null.
	 */
	public Bitmap getThumbnail(String filename) {
		String fullPath = getApplicationContext().getFilesDir().toString()+"/";
		Bitmap thumbnail = null;
		try {
			thumbnail = BitmapFactory.decodeFile(fullPath+filename);
		} catch (Exception ex) {
			Log.e("getThumbnail() on external storage", ex.getMessage());
		} catch(OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(), "حافظه پر است", Toast.LENGTH_LONG).show();
			finish();
	}

		if (thumbnail == null) {
			try {
				File filePath = getFileStreamPath(filename);
				FileInputStream fi = new FileInputStream(filePath);
				thumbnail = BitmapFactory.decodeStream(fi);
				fi.close();
			} catch (Exception ex) {
				Log.e("getThumbnail() on internal storage", ex.getMessage());
			} catch(OutOfMemoryError e) {
				Toast.makeText(getApplicationContext(), "حافظه پر است", Toast.LENGTH_LONG).show();
				finish();
		}
		}     
		return thumbnail;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_post, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The capture item saves only after confirmation. The share item saves immediately and
		// shares only the stream, without the hashtag text. Both then fall through to the
		// superclass.
		int id = item.getItemId();
		switch (id){
		case R.id.action_capture:
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("ذخیره")
			.setMessage("می خوای عکست رو ذخیره کنی؟؟")
			.setPositiveButton("آره", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SaveImage();
				}})
			.setNegativeButton("نه", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;

		case R.id.share:
			try {
				Uri uri = SaveImage();
				if (uri == null)
					break;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "اشتراک گذاری"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// Offers to save only when at least one sticker has been added. Choosing yes finishes only
		// if saving succeeded, so a failed save keeps the editor open; choosing no finishes
		// without saving.
		if (stickersInView.size() > 0) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_menu_save)
			.setTitle("ذخیره")
			.setMessage("می خوای عکست رو ذخیره کنی؟؟")
			.setPositiveButton("آره", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (SaveImage() != null)
						NewPostActivity.this.finish();
				}})
				.setNegativeButton("نه", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NewPostActivity.this.finish();
					}
				}).show();
		}
		else finish();
	}

	@Override 
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that EasyTracker records this activity's visible
		// lifetime.
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override 
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	}

}
