// Stands in for the support library's TabLayout: one tab per pager page, titled by the adapter; a tap switches the page.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.app.u;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupWithViewPager(final ViewPager viewPager) {
		removeAllViews();
		u adapter = viewPager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.b(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.c(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
					select(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(viewPager.getCurrentItem());
	}

	/**
	 * Marks the tab of the shown page; the others are dimmed.
	 */
	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
		}
	}
}
