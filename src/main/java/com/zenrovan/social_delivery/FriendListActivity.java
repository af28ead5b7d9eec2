/*
 * Shows the friends of the user whose id arrives in the "userId" extra, with the screen title
 * taken from the "title" extra. Rows come from a backend query and are drawn by this class's own
 * getView, which also makes a tap open the friend's profile. When the listed user is the signed-in
 * user, mOwner enables a long press that removes a friend. The row disappears at once, the Friend
 * records in both directions are deleted in the background, and a cloud function is called with
 * the current user's id. The action bar holds a search button, and the add-friends button shows an
 * icon only for the owner.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.zenrovan.social_delivery.model.User;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDBaseAdapterHolder;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListActivity extends Activity implements WSDListImplementation {
	private WSDBaseAdapter mAdapter;
	private Bundle mBundle;
	/**
	 * Set once in onCreate; getView reads it to decide whether rows get the long-press removal.
	 */
	private boolean mOwner = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_full);

		// The launching intent must carry extras with "userId" and "title"; without extras mBundle
		// is null and the next line throws.
		mBundle = this.getIntent().getExtras();
		// Compares object ids: this is the owner view only when the listed user is the signed-in
		// one.
		mOwner = ParseUser.getCurrentUser().getObjectId().equals(mBundle.getString("userId"));
		ListView listView = (ListView) this.findViewById(R.id.list);
		mAdapter = new WSDBaseAdapter(this, this.findViewById(R.id.progressbar), true);
		listView.setAdapter(mAdapter);

		new ActionBar(this, mBundle.getString("title"), true, getActionBarAction1(), getActionBarAction2());
	}

	/**
	 * Search
	 */
	private ActionBar.ActionBarAction getActionBarAction1() {
		return new ActionBar.ActionBarAction() {
			@Override
			public void onClick() {
				final EditText input = new EditText(FriendListActivity.this);
				AlertDialog.Builder alert = new AlertDialog.Builder(FriendListActivity.this).setTitle("Buscar").setView(input)
						.setPositiveButton("Buscar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Filters the rows already loaded by the typed text on the "name"
								// key; Cancel passes an empty string to clear the filter.
								mAdapter.filter(input.getText().toString(), "name");
								dialog.dismiss();
							}
						}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mAdapter.filter("", "name");
								dialog.dismiss();
							}
						});
				alert.create().show();
			}

			@Override
			public Drawable getDrawable() {
				return getResources().getDrawable(R.drawable.ic_action_search);
			}
		};
	}

	/**
	 * Add friends
	 */
	private ActionBar.ActionBarAction getActionBarAction2() {
		return new ActionBar.ActionBarAction() {
			@Override
			public void onClick() {
				// Opens the screen that chooses between app users and Facebook friends.
				Intent intent = new Intent(FriendListActivity.this, FriendAddSourceActivity.class);
				startActivity(intent);
			}

			@Override
			public Drawable getDrawable() {
				Drawable drawable;
				// Repeats the mOwner test each time the action bar asks for the icon.
				if (mBundle.getString("userId").equals(ParseUser.getCurrentUser().getObjectId())) {
					drawable = getResources().getDrawable(R.drawable.ic_action_add);
				} else {
					// Another user's list gets no icon for this action.
					drawable = null;
				}
				return drawable;
			}
		};
	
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
	public void onClick(WSDListItem item, View parent) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, ProfileActivity_.class);
		// Another user's id is passed so that the profile shows that user; the signed-in user's
		// own row passes no id.
		if (!ParseUser.getCurrentUser().getObjectId().equals(item.mId)) {
			bundle.putString("userId", item.mId);
		} else {
			// Back to current user
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// For the user's own row the bundle stays empty, and the clear-top flag closes the
		// activities above an existing profile in the task instead of stacking a new profile.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// A pointer built from the id alone is enough for the friends query, so nothing is fetched
		// first.
		ParseObject user = ParseUser.createWithoutData("_User", mBundle.getString("userId"));
		// A failed query is reported and leaves the list empty.
		User.getFriends(user, new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {

				List<WSDListItem> friends = new ArrayList<WSDListItem>();
				if (e != null) {
					objects = new ArrayList<ParseObject>();
					WSDDialog.showAlert(FriendListActivity.this, "Aviso", "No se ha podido cargar la lista de amigos", null, "Aceptar", null, null);
				}
				for (ParseObject object : objects) {
					WSDParseListItem item = new WSDParseListItem(getContext(), object);
					// A missing first or last name is joined as the text "null".
					item.put("name", object.getString("firstName") + " " + object.getString("lastName"));
					friends.add(item);
				}
				adapter.setItems(friends);
			}
		});

	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		// Unlike the add screens, the icon field is built with a generic launcher drawable instead
		// of a field type.
		fields.add(new WSDListField("icon", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher_generic_white)));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, final WSDListItem item) {
		WSDBaseAdapterHolder holder;
		View v = convertView;
		// Rows are recycled: a new row is inflated and its views are looked up once into a holder
		// kept in the tag, and a recycled row reuses that holder.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(getItemLayout(), null);

			holder = new WSDBaseAdapterHolder();
			// Field types other than IMAGE, RATING and TEXT get no view binding.
			for (WSDListField field : getFields()) {
				if (field.getType() == WSDListField.TYPE.IMAGE) {
					holder.setImageView(field.getKey(), (ImageView) v.findViewById(field.getValue()), field.getPlaceHolder());
				} else if (field.getType() == WSDListField.TYPE.RATING) {
					holder.setRatingBar(field.getKey(), (RatingBar) v.findViewById(field.getValue()));
				} else if (field.getType() == WSDListField.TYPE.TEXT) {
					holder.setTextView(field.getKey(), (TextView) v.findViewById(field.getValue()));
				}
			}
			v.setTag(holder);
		} else {
			holder = (WSDBaseAdapterHolder) v.getTag();
		}
		holder.setData(item);
		// Listeners are set again on every call because a recycled view may have shown a different
		// item before.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FriendListActivity.this.onClick(item, view);
			}
		});

		if (mOwner) {
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View clickedView) {
					WSDDialog.showAlert(FriendListActivity.this, "", "Desea eliminar de sus amigos a " + item.get("name") + "?", "Si", "No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is removed locally before any server work, so the list
							// changes even if the later deletes fail.
							mAdapter.mList.remove(item);
							mAdapter.notifyDataSetChanged();

							final ParseObject friend = ParseObject.createWithoutData("_User", item.mId);

							// Friend records can exist in both directions, user to friend and
							// friend to user; each of the two queries looks up the first record of
							// one direction.
							ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Friend");
							query1.whereEqualTo("user", ParseUser.getCurrentUser());
							query1.whereEqualTo("friend", friend);
							query1.getFirstInBackground(new GetCallback<ParseObject>() {
								@Override
								public void done(ParseObject relation, ParseException e) {
									// A lookup error or a missing record gives a null relation,
									// and then nothing is deleted.
									if (relation != null) {
										// deleteEventually queues the delete so that Parse can
										// carry it out later if the device is offline now.
										relation.deleteEventually();
									}
								}
							});
							// Delete the second relation
							ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Friend");
							// This second query swaps the two fields to match the record in the
							// friend-to-user direction.
							query2.whereEqualTo("friend", ParseUser.getCurrentUser());
							query2.whereEqualTo("user", friend);
							query2.getFirstInBackground(new GetCallback<ParseObject>() {
								@Override
								public void done(ParseObject relation, ParseException e) {
									if (relation != null) {
										relation.deleteEventually();
									}
								}
							});

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("currentUser", ParseUser.getCurrentUser().getObjectId());

							// The cloud function is called right away with only the current user's
							// id and no callback, so it does not wait for the two deletes and its
							// result is ignored.
							ParseCloud.callFunctionInBackground("user_update_friends", map, null);
						}
					}, null);
					// Returning true consumes the long press, so the normal click does not fire as
					// well.
					return true;
				}
			});
		}

		return v;
	}

}
