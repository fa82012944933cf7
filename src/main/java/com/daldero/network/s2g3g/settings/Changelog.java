/*
 * Shows the bundled raw changelog full screen without a title bar, and closes when the text is
 * tapped. onCreate starts a ChangelogLoader, which reads the resource in the background and fills
 * changelogView when it is done.
 */
package com.daldero.network.s2g3g.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Changelog extends ThemedActivity implements View.OnClickListener {

	private TextView changelogView;

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.changelog_gui);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		changelogView = findViewById(R.id.lblChangelog);
		changelogView.setOnClickListener(this);

		new ChangelogLoader(Changelog.this).execute();

	}

	class ChangelogLoader
			extends
				AsyncTask<String, Void, String> {

		private String text;
		private Context context;

		public ChangelogLoader(Context context) {
			this.context = context;
		}

		/**
		 * Reads the resource byte by byte into memory and decodes it with the platform default
		 * charset. The text field carries the result to onPostExecute, not the null return value.
		 * An IOException replaces the text with an error message.
		 */
		protected String doInBackground(String... params) {
			InputStream is = context.getResources().openRawResource(
					R.raw.changelog);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int data;
			try {
				data = is.read();
				while (data != -1) {
					byteStream.write(data);
					data = is.read();
				}
				is.close();
				text = byteStream.toString();
			} catch (IOException e) {
				text = "Error reading changelog.";
			}

			return null;
		}

		protected void onPostExecute(String result) {
			changelogView.setText(text);
		}

		protected void onPreExecute() {

		}

		protected void onProgressUpdate(Void... values) {

		}

	}

}
