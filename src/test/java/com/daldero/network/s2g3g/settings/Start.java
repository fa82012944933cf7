/*
 * Resolves which activity to show, then builds it with an intent that matches it so the activity
 * sees what a real launch would give it. It drives the activity through setup and drains the main
 * looper before reading anything, so the screen holds its settled state. The decor view is then
 * walked for visible text and drawn into a bitmap that is written as a PNG. The printed text and
 * the image come from the same view tree, one after the other.
 */
package com.daldero.network.s2g3g.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric hosts the app, builds the manifest's launcher activity (or the one
 * named by -Dactivity=.gui.ApplicationManager or a full class name), prints the text on screen and
 * writes the screen as target/screen-NAME.png. Left out of the normal test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			// With no -Dactivity value, the launcher intent supplies both the intent and the class
			// name, so the manifest alone decides which screen is shown.
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			name = intent.getComponent().getClassName();
		} else {
			// A leading dot is relative to the application package: for package p,
			// ".gui.ApplicationManager" becomes "p.gui.ApplicationManager".
			if (name.startsWith("."))
				name = pkg + name;
			intent = new Intent().setClassName(pkg, name);
		}
		// The cast cannot be checked at run time, hence the suppression on the method.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		// setup() runs the lifecycle through resume and makes the window visible, so the decor
		// view has been measured and laid out before it is read.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs work the activity posted during startup, so text filled in by handlers shows in the
		// dump and the image.
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		print(root);

		// A view that was never laid out has zero size, and createBitmap rejects zero dimensions,
		// so each side is raised to at least one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory and uses the simple class name, so two
		// activities with the same simple name overwrite one image.
		File png = new File("target", "screen-" + type.getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE is skipped along with its whole subtree.
	 * Buttons are TextViews, so their labels print too, with "(disabled) " in front when disabled.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println((view.isEnabled() ? "" : "(disabled) ") + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
