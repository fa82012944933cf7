// Stands in for the support library's ViewPager: shows the current page's fragment view (pages switch through setCurrentItem).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.u;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

	private final SparseArray<View> pages = new SparseArray<>();
	private u adapter;
	private int current;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(u adapter) {
		this.adapter = adapter;
		removeAllViews();
		pages.clear();
		setCurrentItem(0);
	}

	public u getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	/**
	 * Shows the page, creating its fragment's view the first time.
	 */
	public void setCurrentItem(int position) {
		current = position;
		View page = pages.get(position);
		if (page == null) {
			page = adapter.instantiateItem(this, position);
			pages.put(position, page);
			addView(page);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(getChildAt(i) == page ? VISIBLE : GONE);
		}
	}
}
