/*
 * Lists app users who are not yet friends of the signed-in user and sends a friend request to one
 * of them after a yes/no confirmation. The list adapter calls back into getData for rows, into
 * getFields to bind each row's keys to views, and into onClick when a row is tapped. The action
 * bar's search button filters the loaded rows by name. A tapped user is taken off the list at
 * once, before the backend answers, and a failed request restores the list through a reload.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.zenrovan.social_delivery.model.User;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDialog;

import java.util.ArrayList;
import java.util.List;

public class FriendAddActivity extends Activity implements WSDListImplementation, ActionBar.ActionBarAction {
	/**
	 * Created in onCreate and shared by the tap handler and the search dialog; its mList is edited
	 * in place when a user is requested.
	 */
	private WSDBaseAdapter mAdapter;
	private List<String> mExclude = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);

		// The adapter is given this activity as its list implementation and the progress bar view
		// that belongs to the layout.
		mAdapter = new WSDBaseAdapter(this, this.findViewById(R.id.progressbar), true);
		ListView listView = (ListView) this.findViewById(R.id.list);
		listView.setAdapter(mAdapter);

		TextView titlebarTitleTxt = (TextView) this.findViewById(R.id.titlebarTitleTxt);
		titlebarTitleTxt.setText("Desde Social Delivery");

		// Passing this makes getDrawable and onClick() supply the single action bar button.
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
	public void onClick(final WSDListItem item, View view) {
		// The "name" value is the first and last name that getData joined with one space.
		String message = "Esta seguro que desea agregar como amigo a " + item.get("name") + "?";
		WSDDialog.showAlert(this, "Solicitud de amistad", message, "Si", "No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mExclude.add(item.mId);
				List<WSDListItem> list = mAdapter.mList;
				// Removing the item from the adapter's own list hides the user right away;
				// setItems further down publishes the change after the request has been started.
				list.remove(item);

				// A user pointer is built from the row id alone, with no fetch, so that
				// sendRequest has a target.
				final User user = (User) User.createWithoutData("_User", item.mId);
				final ProgressDialog progress = WSDDialog.showProgressDialog(FriendAddActivity.this, null, "enviando solicitud de amistad...");
				// A failed request is reported and the list reloaded, so the user shows again.
				user.sendRequest(new FunctionCallback<String>() {
					@Override
					public void done(String result, ParseException e) {
						// The progress dialog is dismissed on success and on failure alike.
						progress.dismiss();
						if (e != null) {
							mExclude.remove(item.mId);
							// Reloading runs getData again, which queries the backend again, so
							// the removed user comes back only while still not a friend.
							mAdapter.reload();
							WSDDialog.showAlert(FriendAddActivity.this, "Aviso", "No se ha podido enviar la solicitud de amistad", null, "Aceptar", null, null);
						}
					}
				});
				mAdapter.setItems(list);
			}
		}, null);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// A failed query is reported and leaves the list empty.
		User.getNotFriends(ParseUser.getCurrentUser(), new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				List<WSDListItem> list = new ArrayList<WSDListItem>();
				if (e != null) {
					objects = new ArrayList<ParseObject>();
					WSDDialog.showAlert(FriendAddActivity.this, "Aviso", "No se ha podido cargar la lista de usuarios", null, "Aceptar", null, null);
				}
				for (ParseObject object : objects) {
					WSDParseListItem item = new WSDParseListItem(getContext(), object);
					// A missing first or last name is joined as the text "null", because Java
					// string concatenation does that.
					item.put("name", object.getString("firstName") + " " + object.getString("lastName"));
					list.add(item);
				}
				adapter.setItems(list);
			}
		});
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		// Each field binds a row key to a view in list_item_title_with_thumbnail, so the key must
		// match what the items carry, such as the "name" set in getData.
		fields.add(new WSDListField("icon", R.id.imgThumbnail, WSDListField.TYPE.IMAGE));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		return fields;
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
						// Filters the rows already loaded, on the "name" key, by the typed text;
						// no new query is made.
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
