// Stands in for the support library's Fragment (shrunk names): a piece of an activity's screen.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	/**
	 * Set by the FragmentManager that adds the fragment.
	 */
	Activity activity;

	/**
	 * The activity the fragment is added to.
	 */
	public Activity b() {
		return activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * The destroy step, run when the activity is destroyed.
	 */
	public void n() {
	}
}
