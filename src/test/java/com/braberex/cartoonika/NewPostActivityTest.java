/*
 * setUp seeds the database through Robo.seed and opens a fresh NewPostActivity for each test. The
 * tests read the editor's static frame and stickersInView directly and drive views with clicks and
 * synthetic touches, draining the main looper after actions that post work. They cover the bars,
 * adding stickers and backgrounds, the sticker gestures, the text dialogs, saving and sharing,
 * start-over and back, and the store buttons.
 */
package com.braberex.cartoonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewPostActivityTest {

	private MySQLiteHelper db;
	private NewPostActivity a;

	@Before
	public void setUp() throws Exception {
		db = Robo.seed();
		a = open();
	}

	private static NewPostActivity open() {
		// setup runs create, start, post-create, resume and visible; idling then runs whatever the
		// activity posted to the main looper.
		NewPostActivity activity = Robolectric.buildActivity(NewPostActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// file names are made of the (fake) clock's millis plus 5 random digits
	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * The assertions rely on each tile's view id being its package's or sticker's database id.
	 */
	private static List<Integer> ids(ViewGroup bar) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < bar.getChildCount(); i++)
			ids.add(bar.getChildAt(i).getId());
		return ids;
	}

	private static List<Integer> stickerIds(List<Sticker> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Sticker s : list)
			ids.add(s.getId());
		return ids;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the position matter.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static FrameLayout.LayoutParams lp(View v) {
		return (FrameLayout.LayoutParams) v.getLayoutParams();
	}

	private SingleFingerView addSticker() {
		// Clicking the first sticker tile adds a sticker, which is expected at the end of
		// stickersInView.
		a.stickers.getChildAt(0).performClick();
		return NewPostActivity.stickersInView.get(NewPostActivity.stickersInView.size() - 1);
	}

	private static void enter(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText(text);
		ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn).performClick();
	}

	private static LinearLayout options() {
		return (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.fontdialogll);
	}

	private int storeCat() {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), i.getComponent().getClassName());
		return i.getIntExtra("CAT", -1);
	}

	private static int photos() {
		// listFiles gives null when the folder is missing, which counts as no photos; only
		// non-empty crt-*.jpg files count.
		File[] files = new File(Environment.getExternalStorageDirectory(), "Cartoonika/Photos").listFiles();
		int n = 0;
		for (File f : files == null ? new File[0] : files)
			if (f.getName().startsWith("crt-") && f.getName().endsWith(".jpg") && f.length() > 0)
				n++;
		return n;
	}

	@Test
	public void opensOnTheHeadsCategory() {
		// Heads is category 1: its packages must be 1 and 2 in that order, and the sticker bar
		// must show package 1.
		assertEquals(List.of(1, 2), ids(a.packages));
		assertEquals(stickerIds(db.getStikersInPackage(1)), ids(a.stickers));
	}

	@Test
	public void eachCategoryFillsBothBarsAndAPackageListsItsStickers() {
		int[] buttons = { R.id.bodies, R.id.backgrounds, R.id.objects };
		for (int c = 0; c < buttons.length; c++) {
			click(buttons[c]);
			// Bodies, backgrounds and objects are categories 2, 3 and 4, so c + 2 gives the id;
			// each switch shows that category's packages and its first package's stickers.
			List<Package> packs = db.getPacksWhereCategoryIs(c + 2);
			List<Integer> packIds = new ArrayList<Integer>();
			for (Package p : packs)
				packIds.add(p.getId());
			assertEquals(packIds, ids(a.packages));
			assertEquals(stickerIds(db.getStikersInPackage(packIds.get(0))), ids(a.stickers));
		}
		// Still on objects, the second package tile must switch the sticker bar to package 7.
		a.packages.getChildAt(1).performClick();
		assertEquals(stickerIds(db.getStikersInPackage(7)), ids(a.stickers));
	}

	@Test
	public void aTileAddsAStickerOrInBackgroundsReplacesTheBackground() {
		SingleFingerView s = addSticker();
		assertEquals(1, NewPostActivity.stickersInView.size());
		assertSame(s, NewPostActivity.frame.getChildAt(0));
		click(R.id.backgrounds);
		Drawable back = NewPostActivity.frame.getBackground();
		// In backgrounds a tile replaces the frame's background instead of adding a sticker, so
		// the count stays at one.
		a.stickers.getChildAt(0).performClick();
		assertEquals(1, NewPostActivity.stickersInView.size());
		assertEquals(1, NewPostActivity.frame.getChildCount());
		assertNotSame(back, NewPostActivity.frame.getBackground());
	}

	@Test
	public void aStickerMovesScalesRotatesFlipsComesToFrontAndIsDeleted() {
		SingleFingerView s = addSticker();
		View img = s.findViewById(R.id.view);
		NewPostActivity.frame.performClick();
		assertEquals(View.GONE, s.mPushView.getVisibility());
		assertEquals(View.GONE, s.mDeleteView.getVisibility());
		assertEquals(View.GONE, s.mFlipView.getVisibility());
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(View.VISIBLE, s.mPushView.getVisibility());
		assertEquals(View.VISIBLE, s.mDeleteView.getVisibility());
		assertEquals(View.VISIBLE, s.mFlipView.getVisibility());
		assertEquals(View.GONE, s.mEditView.getVisibility());
		int l = lp(img).leftMargin, t = lp(img).topMargin;
		int pl = lp(s.mPushView).leftMargin, pt = lp(s.mPushView).topMargin;
		// Moving the finger 30 right and 20 down from (100, 100) must shift the image and its
		// buttons by exactly those pixels.
		touch(img, MotionEvent.ACTION_MOVE, 130, 120);
		assertEquals(l + 30, lp(img).leftMargin);
		assertEquals(t + 20, lp(img).topMargin);
		assertEquals(pl + 30, lp(s.mPushView).leftMargin);
		assertEquals(pt + 20, lp(s.mPushView).topMargin);

		int[] loc = new int[2];
		((View) img.getParent()).getLocationOnScreen(loc);
		// cx and cy are the image centre on screen, the same point PushBtnTouchListener measures
		// from.
		float cx = loc[0] + lp(img).leftMargin + lp(img).width / 2f;
		float cy = loc[1] + lp(img).topMargin + lp(img).height / 2f;
		int w = lp(img).width;
		float r = img.getRotation();
		// A down 50 px right of the centre gives distance 50 at 0 degrees; the move to 100 px
		// below gives distance 100 at 90 degrees, so the size scales by 100 / 50 = 2 and the
		// rotation grows by 90.
		touch(s.mPushView, MotionEvent.ACTION_DOWN, cx + 50, cy);
		touch(s.mPushView, MotionEvent.ACTION_MOVE, cx, cy + 100);
		assertTrue(lp(img).width > w);
		assertEquals(r + 90, img.getRotation(), 0.5);

		Drawable pic = img.getBackground();
		// The flip acts on the up event and must leave the image with a new background drawable.
		touch(s.mFlipView, MotionEvent.ACTION_DOWN, 0, 0);
		touch(s.mFlipView, MotionEvent.ACTION_UP, 0, 0);
		assertNotSame(pic, img.getBackground());

		SingleFingerView s2 = addSticker();
		// Touching s after s2 was added must move s to the end of stickersInView, index 1,
		// bringing it to the front.
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		assertSame(s, NewPostActivity.stickersInView.get(1));
		// Releasing the delete button removes s from the frame and from the list, leaving only s2.
		touch(s.mDeleteView, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(List.of(s2), NewPostActivity.stickersInView);
		assertEquals(1, NewPostActivity.frame.getChildCount());
		assertSame(s2, NewPostActivity.frame.getChildAt(0));
	}

	// legacy Paint has no font metrics, so textAsBitmap would make a 0-high bitmap
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textGoesThroughTextFontAndColourAndCanBeEdited() {
		click(R.id.text);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.edittext));
		// An empty text keeps the dialog open; only non-empty text closes it and goes on to the
		// font choice.
		enter("");
		assertTrue(d.isShowing());
		enter("Hi");
		assertFalse(d.isShowing());
		LinearLayout fonts = options();
		// The font dialog shows three font options that are not Buttons, followed by one Button.
		assertEquals(4, fonts.getChildCount());
		for (int i = 0; i < 3; i++)
			assertFalse(fonts.getChildAt(i) instanceof Button);
		assertTrue(fonts.getChildAt(3) instanceof Button);
		// options() is looked up again from the latest dialog for the colour choice.
		fonts.getChildAt(0).performClick();
		options().getChildAt(1).performClick();
		SingleFingerView s = NewPostActivity.stickersInView.get(0);
		assertTrue(s.isText);
		assertEquals("Hi", s.mText);

		Drawable pic = s.findViewById(R.id.view).getBackground();
		// Releasing the edit button reopens the text dialog filled with the sticker's current
		// text.
		touch(s.mEditView, MotionEvent.ACTION_UP, 0, 0);
		assertEquals("Hi", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).getText().toString());
		enter("Hello");
		options().getChildAt(1).performClick();
		options().getChildAt(2).performClick();
		// Editing updates the same sticker in place instead of adding a second one.
		assertEquals(List.of(s), NewPostActivity.stickersInView);
		assertEquals("Hello", s.mText);
		assertNotSame(pic, s.findViewById(R.id.view).getBackground());
	}

	@Test
	public void saveMenuSaveAndShareWriteAJpeg() throws Exception {
		addSticker();
		// Save writes one non-empty crt-*.jpg and shows a toast.
		click(R.id.save);
		assertEquals(1, photos());
		assertNotNull(ShadowToast.getLatestToast());
		tick();
		// The capture menu item only asks; the file is written after the dialog's positive button.
		shadowOf(a).clickMenuItem(R.id.action_capture);
		assertEquals(1, photos());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, photos());
		tick();
		click(R.id.sharee);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] jpeg = Files.readAllBytes(new File(uri.getPath()).toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the shared file is a real JPEG, and
		// sharing itself saved the third photo.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(3, photos());
	}

	@Test
	public void aFailedSaveIsNeitherToldAsSavedNorSharedNorLeft() throws Exception {
		addSticker();
		// a file where the folder belongs makes the write fail
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Cartoonika").createNewFile());
		// The failed save shows its error toast, and the share that follows starts no activity.
		click(R.id.save);
		assertEquals("ذخیره نشد", ShadowToast.getTextOfLatestToast());
		click(R.id.sharee);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onBackPressed();
		// Even the back dialog's positive button must leave the activity running while saving
		// fails.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
	}

	@Test
	public void startOverEmptiesThePictureAndBackAsksOnlyWithStickers() {
		addSticker();
		// Confirming start-over clears stickersInView and the frame, after which back finishes at
		// once without a dialog.
		click(R.id.icon);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(NewPostActivity.stickersInView.isEmpty());
		assertEquals(0, NewPostActivity.frame.getChildCount());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		a = open();
		addSticker();
		// With a sticker in the picture, back shows a dialog instead of finishing, and its
		// negative button then finishes.
		a.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(a.isFinishing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void storeButtonsOpenTheStoreWithTheCategoryInUse() {
		click(R.id.storeplus);
		// storeplus opens tab 1 while heads is in use; once text is chosen, fontdl and the last
		// font option, the Button, both open tab 5.
		assertEquals(1, storeCat());
		click(R.id.text);
		click(R.id.fontdl);
		assertEquals(5, storeCat());
		enter("Hi");
		options().getChildAt(options().getChildCount() - 1).performClick();
		assertEquals(5, storeCat());
	}
}
