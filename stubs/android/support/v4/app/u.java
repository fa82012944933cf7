// Stands in for the support library's fragment pager adapter (shrunk names): one fragment per page.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class u {

	private final FragmentManager fragmentManager;

	public u(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * The fragment of a page.
	 */
	public abstract Fragment a(int position);

	/**
	 * The number of pages.
	 */
	public abstract int b();

	/**
	 * The title of a page.
	 */
	public CharSequence c(int position) {
		return null;
	}

	/**
	 * Adds the page's fragment and returns its view.
	 */
	public View instantiateItem(ViewGroup container, int position) {
		return fragmentManager.add(a(position), container);
	}
}
