// Stands in for the support library's FragmentManager: adds fragments to one activity and destroys them with it.
package android.support.v4.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

	private final Activity activity;
	private final List<Fragment> fragments = new ArrayList<>();

	public FragmentManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Adds the fragment to the activity and returns the view it creates in the container.
	 */
	View add(Fragment fragment, ViewGroup container) {
		fragment.activity = activity;
		fragments.add(fragment);
		return fragment.onCreateView(activity.getLayoutInflater(), container, null);
	}

	/**
	 * Runs the destroy step of every added fragment.
	 */
	public void destroy() {
		for (Fragment fragment : fragments) {
			fragment.n();
		}
		fragments.clear();
	}
}
