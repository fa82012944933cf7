package com.daldero.network.s2g3g.native_ad;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.belvovik.mobileads.Belvovik;
import com.daldero.network.s2g3g.native_ad.fragments.NativeAdDividerFragment;
import com.daldero.network.s2g3g.native_ad.fragments.NativeAdGridFragment;
import com.daldero.network.s2g3g.native_ad.fragments.NativeAdListFragment;
import com.daldero.network.s2g3g.settings.R;

public class NativeAdActivity extends AppCompatActivity
{
	private NativeAdPagerAdapter adapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede the fragments, which load ads.
		Belvovik.initialize(this);
		setContentView(R.layout.activity_native_ads);
		// Built on the support fragment manager, which matches the support Fragment type returned
		// by getItem.
		adapter = new NativeAdPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.container);
		viewPager.setAdapter(adapter);
		TabLayout tabLayout = findViewById(R.id.tabs);
		// Called after setAdapter, so the tabs are built from the adapter already attached.
		tabLayout.setupWithViewPager(viewPager);
	}

	public class NativeAdPagerAdapter extends FragmentPagerAdapter
	{
		public NativeAdPagerAdapter (FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0, 1 and 2 give list, divider and grid fragments. Any other position returns
		 * null.
		 */
		@Override
		public Fragment getItem (int position) {
			Fragment fragment = null;
			switch(position)
			{
				case 0:
					fragment = new NativeAdListFragment();
					break;
				case 1:
					fragment = new NativeAdDividerFragment();
					break;
				case 2:
					fragment = new NativeAdGridFragment();
					break;
			}
			return fragment;
		}

		/**
		 * Must equal the number of cases handled in getItem and getPageTitle.
		 */
		@Override
		public int getCount () {
			return 3;
		}

		/**
		 * Titles follow the same position order as getItem. Any other position returns null.
		 */
		@Override
		public CharSequence getPageTitle (int position) {
			String title = null;
			switch(position)
			{
				case 0:
					title = "LIST";
					break;
				case 1:
					title = "STREAM";
					break;
				case 2:
					title = "WALL";
					break;
			}
			return title;
		}
	}
}
