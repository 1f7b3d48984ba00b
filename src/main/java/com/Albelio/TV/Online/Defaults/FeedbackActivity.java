/*
 * Builds a send intent from the e-mail and message fields when send is pressed, and finishes the
 * screen on either send or cancel.
 */
package com.Albelio.TV.Online.Defaults;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.Albelio.TV.Online.R;

/** Hands the user's e-mail and message to a mail app, addressed to the company. */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_feedback);

		final EditText email = (EditText) findViewById(R.id.fb_email);
		final EditText message = (EditText) findViewById(R.id.fb_message);
		findViewById(R.id.fb_sent).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mail = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle e-mail.
				mail.setType("message/rfc822");
				mail.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.about_txt_email) });
				// The typed address appears in both the subject and the body, so the reply address
				// survives even if the mail app changes the sender.
				mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback from " + email.getText());
				mail.putExtra(Intent.EXTRA_TEXT, message.getText() + "\n\n" + email.getText());
				startActivity(Intent.createChooser(mail, getString(R.string.app_name)));
				// The screen closes right after the chooser starts, so leaving the mail app does
				// not return to the form.
				finish();
			}
		});
		findViewById(R.id.fb_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
