/*
 * Shows a message passed in intent extras and posts it to Facebook through the facade, along with
 * the link, link name, description, picture and one store action. onStart registers event
 * listeners and starts authorization if needed, and onStop unregisters them. The post button
 * publishes at once when authorized, otherwise after a successful authorization, and then closes
 * the activity. The menu offers logout.
 */
package com.Albelio.TV.Online;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Albelio.TV.Online.Facebook.FacebookEventObserver;
import com.Albelio.TV.Online.Facebook.FacebookFacade;
import com.nostra13.socialsharing.common.AuthListener;

import java.util.HashMap;
import java.util.Map;

public class FacebookActivity extends Activity {

	private FacebookFacade facebook;
	private FacebookEventObserver facebookEventObserver;

	private TextView messageView;

	private String link;
	private String linkName;
	private String linkDescription;
	private String picture;
	private Map<String, String> actionsMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);

		facebook = new FacebookFacade(this,
				"YOUR_FACEBOOK_APP_ID");
		facebookEventObserver = FacebookEventObserver.newInstance();

		messageView = (TextView) findViewById(R.id.message);
		Button postButton = (Button) findViewById(R.id.post);

		Bundle bundle = getIntent().getExtras();
		// Without extras the message view keeps its layout text, and link, picture and actions
		// stay null, so the post carries only that text.
		if (bundle != null) {
			String message = bundle
					.getString("com.nostra13.socialsharing.extra.POST_MESSAGE");
			link = bundle.getString("com.nostra13.socialsharing.extra.POST_LINK");
			linkName = bundle.getString("com.nostra13.socialsharing.extra.POST_LINK_NAME");
			linkDescription = bundle
					.getString("com.nostra13.socialsharing.extra.POST_LINK_DESCRIPTION");
			picture = bundle.getString("com.nostra13.socialsharing.extra.POST_PICTURE");
			actionsMap = new HashMap<String, String>();
			actionsMap.put("App TV Online",
					"https://play.google.com/store/apps/details?id=com.Albelio.TV.Online");

			messageView.setText(message);
		}

		postButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (facebook.isAuthorized()) {
					publishMessage();
					FacebookActivity.this.finish();
				} else {
					// Publishing waits for this callback; on failure nothing is posted and the
					// activity stays open.
					facebook.authorize(new AuthListener() {

						public void onAuthSucceed() {
							publishMessage();
							FacebookActivity.this.finish();
						}

						public void onAuthFail(String error) {

						}
					});
				}
			}
		});
	}

	private void publishMessage() {
		// The text is read from the view at post time, so whatever the view shows then is what
		// gets posted.
		facebook.publishMessage(messageView.getText().toString(), link,
				linkName, linkDescription, picture, actionsMap);
	}

	@Override
	public void onStart() {
		super.onStart();
		facebookEventObserver.registerListeners(this);
		// Authorization starts each time the activity becomes visible without a session,
		// separately from the one the post button may start.
		if (!facebook.isAuthorized()) {
			facebook.authorize();
		}
	}

	@Override
	public void onStop() {
		// Unregistering before super.onStop pairs with the registration in onStart.
		facebookEventObserver.unregisterListeners();
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_facebook, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.item_logout:
			facebook.logout();
			return true;
		default:
			return false;
		}
	}
}
