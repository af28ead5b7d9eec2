/*
 * Lists the signed-in user's Facebook friends and, on a tap, sends a friend request both through a
 * Facebook requests web dialog and through the app backend, keyed by the Facebook id. Rows come
 * from the Graph API friend list: each row id is a Facebook user id, and each picture is loaded by
 * URL from the Graph picture endpoint. Ids already requested on this screen are kept in mExclude
 * so that a reload leaves them out. A backend failure removes the id again and reloads the list.
 * The action bar search filters the rows by name.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.model.User;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAddFacebookActivity extends Activity implements WSDListImplementation, ActionBar.ActionBarAction {
	private WSDBaseAdapter mAdapter;
	/**
	 * Holds the Facebook ids requested since this activity was created; getData reads it so that a
	 * reload skips those friends, and setFriendRequest drops an id again when the backend rejects
	 * it.
	 */
	private List<String> mExclude = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);

		mAdapter = new WSDBaseAdapter(this, this.findViewById(R.id.progressbar), true);
		ListView listView = (ListView) this.findViewById(R.id.list);
		listView.setAdapter(mAdapter);

		TextView titlebarTitleTxt = (TextView) this.findViewById(R.id.titlebarTitleTxt);
		titlebarTitleTxt.setText("Desde Facebook");

		new ActionBar(this, "Agregar amigos", true, this);
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_title_with_thumbnail;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		// The id goes into mExclude before the row is removed, so any reload started after this
		// tap skips that friend.
		mExclude.add(item.mId);
		List<WSDListItem> list = mAdapter.mList;
		list.remove(item);
		mAdapter.setItems(list);

		// The requests dialog gets the message text and the recipient's Facebook id as parameters,
		// and it runs on the Facebook session that Parse holds for the logged-in user.
		Bundle params = new Bundle();
		params.putString("message", "Te envió una solicitud de amistad");
		params.putString("to", item.mId);
		WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(this, ParseFacebookUtils.getSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
					}
				});

		WebDialog dialog = builder.build();
		dialog.show();

		// The backend request is sent as soon as the dialog is shown; it does not wait for the
		// dialog's result.
		setFriendRequest(item.mId);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// A failed Graph request is reported and leaves the list empty.
		Request.executeMyFriendsRequestAsync(ParseFacebookUtils.getSession(),
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						List<WSDListItem> list = new ArrayList<WSDListItem>();
						// A null user list means the request failed; replacing it with an empty
						// list lets the loop below run with no rows.
						if (users == null) {
							users = new ArrayList<GraphUser>();
							WSDDialog.showAlert(FriendAddFacebookActivity.this, "Aviso", "No se ha podido cargar la lista de amigos de Facebook", null, "Aceptar", null, null);
						}
						for (GraphUser user : users) {
							boolean exclude = false;
							// Each friend's id is checked against every excluded id; for example,
							// with "1" and "2" excluded, friend "2" is skipped and friend "3" is
							// listed.
							for (String id : mExclude) {
								if (user.getId().equals(id)) {
									exclude = true;
									break;
								}
							}
							if (!exclude) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", user.getName());
								// Asks the Graph picture endpoint for the large picture over
								// https; the "icon" field loads this URL into the thumbnail.
								map.put("icon", "https://graph.facebook.com/" + user.getId()
										+ "/picture?type=large&return_ssl_resources=1");
								// The Facebook id becomes the row id, which onClick later uses as
								// the request recipient.
								list.add(new WSDListItem(FriendAddFacebookActivity.this, user.getId(), map));
							}
						}
						adapter.setItems(list);
					}
				});
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		fields.add(new WSDListField("icon", R.id.imgThumbnail, WSDListField.TYPE.IMAGE));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		return fields;
	}

	/**
	 * Sends the backend request by Facebook id. A friend not on the app has no user to hold it
	 * (object not found) and keeps just the Facebook request; any other failure is reported and
	 * the friend listed again.
	 */
	private void setFriendRequest(final String friendId) {
		User.sendRequest(friendId, new FunctionCallback<String>() {
			@Override
			public void done(String result, ParseException e) {
				// When the error is OBJECT_NOT_FOUND the id stays in mExclude, so later reloads
				// keep leaving that friend out.
				if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
					mExclude.remove(friendId);
					// The reload calls getData again, and because the id has left mExclude, the
					// friend is listed again.
					mAdapter.reload();
					WSDDialog.showAlert(FriendAddFacebookActivity.this, "Aviso", "No se ha podido enviar la solicitud de amistad", null, "Aceptar", null, null);
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, WSDListItem item) {
		return null;
	}

	/**
	 * Action bar search
	 */
	@Override
	public Drawable getDrawable() {
		return getResources().getDrawable(R.drawable.ic_action_search);
	}

	@Override
	public void onClick() {
		final EditText input = new EditText(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle("Buscar").setView(input)
				.setPositiveButton("Buscar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Filters the rows already loaded by the typed text on the "name" key.
						mAdapter.filter(input.getText().toString(), "name");
						dialog.dismiss();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel filters with an empty string, which clears any earlier search.
						mAdapter.filter("", "name");
						dialog.dismiss();
					}
				});
		alert.create().show();
	}
}
