/*
 * Shows live received and transmitted byte counts that arrive as broadcasts. On a button press it
 * downloads a fixed web page off the main thread and shows the size of the text read. onResume
 * registers the receiver and starts NetworkDataListener; onPause unregisters it and broadcasts
 * "STOP", so each resume is paired with a pause.
 */
package com.daldero.network.s2g3g.settings.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;
import com.daldero.network.s2g3g.settings.services.NetworkDataListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class ManageDataActivity extends ThemedActivity {

	private TextView txLabel;
	private TextView rxLabel;
	private TextView bytesReadLabel;

	/**
	 * Handles "DATA_RX" and "DATA_TX", reading the "rx" or "tx" long extra; -1 is shown when the
	 * extra is missing.
	 */
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("DATA_RX")) {
				rxLabel.setText("RX: " + intent.getLongExtra("rx", -1));

			} else if (intent.getAction()
					.equals("DATA_TX")) {
				txLabel.setText("TX: " + intent.getLongExtra("tx", -1));
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.manage_data_gui);

		// Find components
		txLabel = findViewById(R.id.lblTx);
		rxLabel = findViewById(R.id.lblRx);
		bytesReadLabel = findViewById(R.id.lblAvg);

		// Read a URL and show the number of bytes read
		findViewById(R.id.btReadUrl).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						new UrlReadTask().execute();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("DATA_RX");
		filter.addAction("DATA_TX");
		registerReceiver(dataReceiver, filter);

		// Start listening the network data
		startService(new Intent(this, NetworkDataListener.class));
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(dataReceiver);
		// Sends a bare "STOP" action on every pause, the counterpart of the service start in
		// onResume.
		sendBroadcast(new Intent("STOP"));
	}

	class UrlReadTask extends AsyncTask<String, Void, String> {

		/**
		 * Stays -1 when the read fails, so the label then shows -1.
		 */
		long bytesRead = -1;
		
		@Override
		protected String doInBackground(String... params) {
			final Activity activity = ManageDataActivity.this;
			StringBuilder builder = new StringBuilder();
			URL url;
			InputStream in = null;
			try {
				url = new URL("http://www.google.es");
				in = url.openStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so they are not counted; for example, lines
					// "ab" and "c" give 3 bytes.
					builder.append(line);
				}
				reader.close();
				
				// Counts the joined text re-encoded in the platform default charset, not the raw
				// bytes received.
				bytesRead = builder.toString().getBytes().length;
				
			} catch (Exception e) {
				LogUtils.logError(activity, "", "Error reading buffer: "
						+ e.getMessage(), e, false, false, false);
			} finally {
				// Closes the stream when reading failed; after reader.close() this does nothing.
				try {
					if (in != null) in.close();
				} catch (Exception ignored) {
				}
			}

			// The return value is unused; the count travels in bytesRead, which onPostExecute
			// reads on the UI thread after the background work ends.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			bytesReadLabel.setText("Bytes leidos: " + bytesRead);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
	}
}
