package com.braberex.cartoonika;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import bazaar.billing.BazaarBilling;
import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	/**
	 * Created fresh before each test and stopped after it, so no test sees another's server or
	 * port.
	 */
	StoreServer server;
	/**
	 * Set only by tests that need it, either through Robo.seed or directly.
	 */
	MySQLiteHelper db;

	@Before
	public void start() throws Exception {
		server = Robo.startStore();
	}

	@After
	public void stop() {
		server.stop();
		// The paid flag in BazaarBilling is static and outlives the test, so it is cleared here to
		// let the next test start with unpaid purchases.
		BazaarBilling.setPaid(false);
	}

	/**
	 * The CAT extra chooses the tab that the activity first shows.
	 */
	StoreActivity open(int cat) {
		Intent i = new Intent();
		i.putExtra("CAT", cat);
		return Robolectric.buildActivity(StoreActivity.class, i).setup().get();
	}

	static StoreFragment tab(StoreActivity a, int tab) throws Exception {
		// This is the tag that FragmentPagerAdapter gives the fragment of page tab. The wait is
		// needed because the rows arrive from the server on a background thread.
		StoreFragment f = (StoreFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		Robo.waitFor(() -> f.adapter.getCount() > 0);
		return f;
	}

	/**
	 * Clicks the row as a user would and returns the last dialog shown, which is expected to be
	 * that row's preview.
	 */
	static Dialog preview(StoreFragment f, int row) {
		f.list.performItemClick(null, row, row);
		return ShadowDialog.getLatestDialog();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for the exact toast text, so both success and failure are observed only after the
	 * background download or purchase has finished.
	 */
	void download(Dialog d, String toast) throws Exception {
		d.findViewById(R.id.downloadbtn).performClick();
		Robo.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	boolean has(int cat, int id) {
		return db.getPacksWhereCategoryIs(cat).stream().anyMatch(p -> p.getId() == id);
	}

	Cursor orders() {
		return db.getReadableDatabase().rawQuery("SELECT package_code, bazar_token FROM orders", null);
	}

	void ownRobot() throws Exception {
		db = Robo.seed();
		// Stores package 19 locally as if it were already bought, so row 1 of the head tab shows
		// as owned.
		db.addPackage(new Package(19, 1, "head_robot", "سر ربات", "", "", 2000));
	}

	@Test
	public void opensOnTheCatTabAndPagesThePackages() throws Exception {
		ownRobot();
		StoreActivity a = open(1);
		// With CAT 1, the pager and the action bar tab must both start on index 1.
		assertEquals(1, a.viewPager.getCurrentItem());
		assertEquals(1, a.getActionBar().getSelectedNavigationIndex());
		StoreFragment f = tab(a, 1);
		assertEquals(2, f.adapter.getCount());
		View free = f.adapter.getView(0, null, f.list), paid = f.adapter.getView(1, null, f.list);
		assertEquals("سر دزد دریایی", text(free, R.id.title));
		assertEquals("پک سر", text(free, R.id.packcategory));
		assertEquals("رایگان", text(free, R.id.price));
		assertEquals("2000 تومان", text(paid, R.id.price));
		assertEquals(View.GONE, free.findViewById(R.id.owned).getVisibility());
		// Only the paid row shows the owned marker, because of ownRobot.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.owned).getVisibility());
		Robo.waitFor(() -> ((ImageView) free.findViewById(R.id.thumb)).getDrawable() != null);
		StoreFragment all = tab(a, 0);
		// Six rows means two pages of three from the server, with id 18 fourth in id order.
		// Selecting row 5, the last one, reaches the list's end, so its load-more runs and a third
		// page brings the count to eight.
		Robo.waitFor(() -> all.adapter.getCount() >= 6);
		assertEquals(18, all.adapter.getItem(3).getId());
		all.list.setSelection(5);
		Robo.waitFor(() -> all.adapter.getCount() == 8);
	}

	@Test
	public void aTabRecreatedByTheSystemStillListsAndPreviews() throws Exception {
		ownRobot();
		Intent i = new Intent();
		i.putExtra("CAT", 1);
		ActivityController<StoreActivity> c = Robolectric.buildActivity(StoreActivity.class, i).setup();
		tab(c.get(), 1);
		// Recreating destroys and rebuilds the activity, so the fragment looked up below is the
		// one restored by the fragment manager under the same tag, not the one waited on above.
		c.recreate();
		Button owned = (Button) preview(tab(c.get(), 1), 1).findViewById(R.id.downloadbtn);
		assertFalse(owned.isEnabled());
	}

	@Test
	public void aTappedRowOpensItsPreview() throws Exception {
		ownRobot();
		StoreFragment f = tab(open(1), 1);
		View d = preview(f, 0).getWindow().getDecorView();
		assertEquals("سر دزد دریایی", text(d, R.id.ptitle));
		assertEquals("چهره‌های دزد دریایی با چشم‌بند و کلاه", text(d, R.id.pdescription));
		assertEquals("رایگان", text(d, R.id.pprice));
		assertEquals("دانلود", text(d, R.id.downloadbtn));
		assertTrue(d.findViewById(R.id.downloadbtn).isEnabled());
		Button owned = (Button) preview(f, 1).findViewById(R.id.downloadbtn);
		assertEquals("خریداری شده", owned.getText().toString());
		assertFalse(owned.isEnabled());
	}

	@Test
	public void downloadedPackagesReachTheEditor() throws Exception {
		db = Robo.seed();
		// Row 0 of the head tab is the free pirate package 15. The two rows of tab 5 come from a
		// separate activity opened with CAT 5.
		download(preview(tab(open(1), 1), 0), "دانلود شد");
		StoreFragment other = tab(open(5), 5);
		download(preview(other, 0), "دانلود شد");
		download(preview(other, 1), "دانلود شد");
		assertTrue(has(1, 15));
		List<Sticker> s = db.getStikersInPackage(15);
		assertEquals(2, s.size());
		for (int i = 0; i < 2; i++) {
			assertEquals("head_pirate/" + (i + 1) + ".png", s.get(i).getThumbnail());
			// The package's zip has been unpacked under the app's files directory, at the same
			// relative path that the sticker row stores.
			assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), s.get(i).getThumbnail()).isFile());
		}
		NewPostActivity e = Robolectric.buildActivity(NewPostActivity.class).setup().get();
		// The editor gives each package button the package id as its view id, and adds the buttons
		// after a background load.
		Robo.waitFor(() -> e.packages.findViewById(15) != null);
		e.packages.findViewById(15).performClick();
		View tile = e.stickers.getChildAt(0);
		assertEquals("head_pirate/1.png", db.getSticker(tile.getId()).getThumbnail());
		tile.performClick();
		assertEquals(1, NewPostActivity.stickersInView.size());
		NewPostActivity.openFontdialog(null, "x");
		assertEquals(3 + 2 + 1, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.fontdialogll)).getChildCount());
		NewPostActivity.openColordialog(null, "x", null);
		assertEquals(6 + 4 + 1, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.fontdialogll)).getChildCount());
	}

	@Test
	public void aPaidPackageDownloadsOnlyOncePaid() throws Exception {
		db = Robo.seed();
		StoreFragment f = tab(open(1), 1);
		download(preview(f, 1), "خرید انجام نشد");
		assertFalse(has(1, 19));
		assertEquals(0, orders().getCount());
		BazaarBilling.setPaid(true);
		download(preview(f, 1), "دانلود شد");
		assertTrue(has(1, 19) && db.getStikersInPackage(19).size() == 2);
		Cursor c = orders();
		assertTrue(c.getCount() == 1 && c.moveToFirst());
		assertEquals("head_robot", c.getString(0));
		// An order row keeps the package code together with the token the purchase returned.
		assertNotNull(c.getString(1));
	}

	@Test
	public void aFailedRequestTellsTheUserAndCloses() throws Exception {
		// With the server stopped before the activity opens, its first page request fails, which
		// must produce the error toast and finish the activity.
		server.stop();
		StoreActivity a = open(1);
		Robo.waitFor(a::isFinishing);
		assertEquals("مشکل در ایجاد ارتباط", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRepeatedPackageIdKeepsTheFirstRow() {
		// Splash is not launched here, so the table holds only the two rows added below. Of these,
		// the second, with the same id 30, is dropped.
		db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		db.addPackage(new Package(30, 1, "a", "first", "", "", 0));
		db.addPackage(new Package(30, 2, "b", "second", "", "", 0));
		List<Package> all = db.getAllPackages();
		assertEquals(1, all.size());
		assertEquals("first", all.get(0).getTitle());
	}
}
