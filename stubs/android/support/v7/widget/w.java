// Stands in for the support library's divider item decoration (shrunk name): the theme's list divider between rows.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class w extends RecyclerView.ItemDecoration {

	private final Drawable divider;

	/**
	 * Rows stack vertically here, so the divider is drawn across, whatever the orientation.
	 */
	public w(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
	}

	@Override
	void a(LinearLayout column) {
		column.setDividerDrawable(divider);
		column.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}
}
