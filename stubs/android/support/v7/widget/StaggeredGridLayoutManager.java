// Stands in for the support library's StaggeredGridLayoutManager: rows spread over columns, each column
// as tall as its own rows (vertical scrolling only).
package android.support.v7.widget;

import android.widget.LinearLayout;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

	public static final int VERTICAL = LinearLayout.VERTICAL;

	public StaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount);
	}
}
