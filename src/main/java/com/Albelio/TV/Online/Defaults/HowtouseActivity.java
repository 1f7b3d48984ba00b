/*
 * Shows a fixed how-to-use layout that closes on its close button.
 */
package com.Albelio.TV.Online.Defaults;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.Albelio.TV.Online.R;

/** The how-to-use text. */
public class HowtouseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_howtouse);

		findViewById(R.id.htu_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
