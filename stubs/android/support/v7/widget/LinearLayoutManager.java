// Stands in for the support library's LinearLayoutManager: rows in one vertical column.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public LinearLayoutManager(Context context) {
		super(1);
	}

	/**
	 * The orientation.
	 */
	public int f() {
		return LinearLayout.VERTICAL;
	}
}
