/*
 * Shows the about screen, fills in the installed version name and closes on the close button.
 */
package com.Albelio.TV.Online.Defaults;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Albelio.TV.Online.R;

/** The app's name, version, company, e-mail and link. */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_about);

		TextView version = (TextView) findViewById(R.id.about_txt_version);
		// Reads this package's versionName from the package manager; if the package cannot be
		// found the version line is left empty.
		try {
			version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("");
		}
		findViewById(R.id.about_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
