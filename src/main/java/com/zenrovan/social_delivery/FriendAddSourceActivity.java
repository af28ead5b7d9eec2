/*
 * Lets the user choose where to add friends from: one button opens the list of app users and the
 * other opens the Facebook friend list. One click handler serves both buttons and picks the target
 * activity from the tapped view's id.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrovan.social_delivery.base.ActionBar;

public class FriendAddSourceActivity extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_add_source);

		new ActionBar(this, "Agregar amigos", true);

		this.findViewById(R.id.btnFacebook).setOnClickListener(this);
		this.findViewById(R.id.btnSocialDelivery).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btnSocialDelivery:
			intent = new Intent(this, FriendAddActivity.class);
			break;
		case R.id.btnFacebook:
			intent = new Intent(this, FriendAddFacebookActivity.class);
			break;
		}

		// A view with any other id leaves the intent null, so nothing is started.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
