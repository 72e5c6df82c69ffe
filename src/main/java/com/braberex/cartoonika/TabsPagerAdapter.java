/*
 * Supplies the six store tabs, each a StoreFragment for one category path that shares the same
 * owned-package list.
 */
package com.braberex.cartoonika;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	List<Package> mypacks;
	public TabsPagerAdapter(FragmentManager fm, List<Package> mypacks) {
		super(fm);
		this.mypacks=mypacks;
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment=null;
		// The trailing slash is needed because the page number is appended directly, e.g. "head/"
		// and page 2 give "head/2". Indexes outside 0 to 5 return null, and getCount keeps the
		// pager within that range.
		switch (index) {
		case 0:
			fragment = new StoreFragment("all/", mypacks);
			break;
		case 1:
			fragment = new StoreFragment("head/", mypacks);
			break;
		case 2:
			fragment = new StoreFragment("body/", mypacks);
			break;
		case 3:
			fragment = new StoreFragment("background/", mypacks);
			break;
		case 4:
			fragment = new StoreFragment("object/", mypacks);
			break;
		case 5:
			fragment = new StoreFragment("other/", mypacks);
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 6;
	}

}
