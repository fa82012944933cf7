// Stands in for the support library's RecyclerView: a vertical scroll view showing one row per adapter item
// in the layout manager's columns (no recycling).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

	private final LinearLayout columns;
	private LayoutManager layoutManager;
	private ItemDecoration decoration;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columns = new LinearLayout(context);
		addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layout) {
		layoutManager = layout;
	}

	/**
	 * Adds an item decoration.
	 */
	public void a(ItemDecoration decoration) {
		this.decoration = decoration;
	}

	/**
	 * Builds one row per item; item i goes to column i modulo the column count.
	 */
	public void setAdapter(Adapter<?> adapter) {
		columns.removeAllViews();
		for (int i = 0; i < layoutManager.spans; i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			if (decoration != null) {
				decoration.a(column);
			}
			columns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = 0; i < adapter.getItemCount(); i++) {
			LinearLayout column = (LinearLayout) columns.getChildAt(i % layoutManager.spans);
			column.addView(adapter.row(column, i));
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {

		public abstract VH onCreateViewHolder(ViewGroup parent);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		View row(ViewGroup parent, int position) {
			VH holder = onCreateViewHolder(parent);
			onBindViewHolder(holder, position);
			return holder.itemView;
		}
	}

	public static class ViewHolder {

		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public static abstract class LayoutManager {

		final int spans;

		LayoutManager(int spans) {
			this.spans = spans;
		}
	}

	public static abstract class ItemDecoration {

		/**
		 * Decorates the rows of one column.
		 */
		abstract void a(LinearLayout column);
	}
}
