/*
 * onCreate reads every stored package once, hands that list to the pager adapter, adds one
 * action-bar tab per label, and keeps tab and page selection in step in both directions. Buying
 * asks Bazaar's billing for a token and, on success, passes an Order into the same download path
 * that free packages use with a null order. DownloadPackage fetches files and writes them and the
 * database rows on a background thread, then on the UI thread adds the package to the shared list
 * and reports the result with a toast.
 */
package com.braberex.cartoonika;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import bazaar.billing.BazaarBilling;

/**
 * The package store: six tabs of StoreFragments over a ViewPager, opened on the tab given as the
 * "CAT" extra. It downloads free packages and buys paid ones.
 */
public class StoreActivity extends FragmentActivity implements ActionBar.TabListener {
	ViewPager viewPager;
	ActionBar actionBar;
	/** Every package in the database; a downloaded package is added so it shows as owned. */
	List<Package> mypacks;
	/**
	 * Labels in page order; a tab's position is both its pager page and the value the CAT extra
	 * selects.
	 */
	String[] tabs = { "همه", "سر", "بدن", "زمینه", "اشیا", "دیگر" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		mypacks = new MySQLiteHelper(this).getAllPackages();
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), mypacks));
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String tab : tabs)
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Without the extra the first tab is selected; selecting a tab moves the pager through
		// onTabSelected.
		actionBar.setSelectedNavigationItem(getIntent().getIntExtra("CAT", 0));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * A paid package is bought through Bazaar's billing first; an unpaid purchase downloads nothing.
	 */
	public void buyPackage(Package pack) {
		String token = BazaarBilling.purchase(pack.getPackage_code());
		if (token == null) {
			Toast.makeText(this, "خرید انجام نشد", Toast.LENGTH_LONG).show();
			return;
		}
		// The order holds the package code, the device serial and model, the billing token, and
		// the purchase time in epoch milliseconds as text.
		StartDownload(pack, new Order(pack.getPackage_code(), Build.SERIAL, Build.MODEL, token,
				Long.toString(System.currentTimeMillis())));
	}

	/**
	 * Downloads the package's zip and thumbnail into files/<code>/ and stores the package, one
	 * sticker per picture, font or colour line, and the order when there is one.
	 */
	public void StartDownload(Package pack, Order order) {
		Toast.makeText(this, "در حال دانلود ...", Toast.LENGTH_SHORT).show();
		new DownloadPackage(pack, order).execute();
	}

	private class DownloadPackage extends AsyncTask<Void, Void, Boolean> {
		Package pack;
		Order order;

		DownloadPackage(Package pack, Order order) {
			this.pack = pack;
			this.order = order;
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			String code = pack.getPackage_code();
			File dir = new File(getFilesDir(), code);
			dir.mkdirs();
			List<Sticker> stickers = new ArrayList<Sticker>();
			try {
				ZipInputStream zip = new ZipInputStream(new URL(pack.getFile()).openStream());
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					// Only the last part of an entry's path is kept, so a nested entry such as
					// a/b/x.png is written as x.png directly in the package folder.
					String name = new File(entry.getName()).getName();
					// In the colour category nothing is written to disk: each entry is read as
					// text up to its end, and every non-blank trimmed line becomes a sticker whose
					// thumbnail is that line.
					if (pack.getCategory_id() == Splash.COLOR) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(zip));
						for (String line = reader.readLine(); line != null; line = reader.readLine()) {
							if (line.trim().length() > 0)
								stickers.add(new Sticker(code, line.trim()));
						}
					} else {
						save(zip, new File(dir, name));
						// Thumbnails are stored relative to the app's files folder, as code/name.
						stickers.add(new Sticker(code, code + "/" + name));
					}
				}
				zip.close();
				InputStream thumb = new URL(pack.getThumbnail()).openStream();
				save(thumb, new File(dir, "thumbnail.png"));
				thumb.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			MySQLiteHelper db = new MySQLiteHelper(StoreActivity.this);
			// The stored row points at the local thumbnail; the pack added to mypacks later keeps
			// its remote one.
			db.addPackage(new Package(pack.getId(), pack.getCategory_id(), code, pack.getTitle(),
					pack.getDescription(), code + "/thumbnail.png", pack.getPrice()));
			for (Sticker sticker : stickers)
				db.addSticker(sticker);
			if (order != null)
				db.addOrder(order);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (done) {
				mypacks.add(pack);
				Toast.makeText(StoreActivity.this, "دانلود شد", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(StoreActivity.this, "مشکل در دانلود", Toast.LENGTH_LONG).show();
		}

		private void save(InputStream in, File file) throws IOException {
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			out.close();
		}
	}
}
