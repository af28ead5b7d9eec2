/*
 * Shows a user's profile: one's own when no "userId" extra is given or it matches the current
 * user, otherwise another user's. getData fetches the User and, for another user, looks up the
 * Friend row linking the current user to them to learn the relationship. setData then fills the
 * header and counters, and setDataStatus shows either the orders area and last-seen info or the
 * friend-request buttons. mUserStatus is the shared state that decides which buttons show and
 * which child screens the counter buttons may open, and each request button updates it after its
 * cloud call succeeds.
 */
package com.zenrovan.social_delivery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.TabBarBaseFragmentActivity;
import com.zenrovan.social_delivery.fragment.ProfileOrderListFragment;
import com.zenrovan.social_delivery.helper.ParseFileHelper;
import com.zenrovan.social_delivery.model.Friend;
import com.zenrovan.social_delivery.model.User;
import com.crashlytics.android.Crashlytics;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.utils.WSDDialog;

@EActivity
public class ProfileActivity extends TabBarBaseFragmentActivity {

	@ViewById(R.id.progressbar)
	View			mProgressbar;
		
	@ViewById(R.id.content)
	View			mContent;

	@ViewById(R.id.contentOrder)
	View			mContentOrder;
	
	@ViewById(R.id.txtLastSeenTitle)
	TextView 		mTxtLastSeenTitle;

	@ViewById(R.id.txtLastSeen)
	TextView 		mTxtLastSeen;

	@ViewById(R.id.btnFriendRequest)
	TextView 		mBtnFriendRequest;

	@ViewById(R.id.btnFriendRequestSent)
	TextView 		mBtnFriendRequestSent;

	@ViewById(R.id.btnAcceptFriendRequest)
	TextView 		mBtnAcceptFriendRequest;

	@ViewById(R.id.btnRejectFriendRequest)
	TextView 		mBtnRejectFriendRequest;
	
	private User 	mData;
	private Bundle mBundle;
	private Bundle mPostBundle;
	/**
	 * Relationship of the viewer to the profile: "me", "friend", "sent", "received", or "" for
	 * none.
	 */
	private String mUserStatus = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mBundle = getIntent().getExtras();
        
        // With no extras an empty bundle is used, so every getString returns null and the own
        // profile is shown.
        if (mBundle == null) {
        	mBundle = new Bundle();
        }
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);

		// The profile tab button id is passed for one's own profile and the friends tab id for
		// anyone else's.
		if (ParseUser.getCurrentUser().getObjectId().equals(mBundle.getString("userId")) || mBundle.getString("userId") == null) {
			init(this, R.id.tabbar_btn_profile);
			mUserStatus = "me";
		} else {
			init(this, R.id.tabbar_btn_friends);
			mUserStatus = "";
		}
		
		// Content stays hidden behind the progress bar until setData runs.
		mContent.setVisibility(View.GONE);
		
		getData();
	}
	
	private void getData() {
		
    	String userId = ParseUser.getCurrentUser().getObjectId(); 
    	
    	if (mBundle.getString("userId") != null) {
    		userId = mBundle.getString("userId");
    	}
    	// A User holding only the objectId; the fetch fills in the rest of its fields.
    	mData = new User();
    	mData.setObjectId(userId);

    	 // A fetch error closes the screen, as the photo screen does, rather than leaving the
    	 // progress bar spinning over hidden content.
    	 mData.fetchInBackground(new GetCallback<User>() {

				@Override
				public void done(User data, ParseException error) {
					if (error != null) {
						ProfileActivity.this.onBackPressed();
						return;
					}
					mData = data;
					
					// The Friend lookup is done only for other users; one's own profile is already
					// "me".
					if (mUserStatus.equals("")) {
						ParseQuery<Friend> query = new ParseQuery<Friend>(Friend.class);
						query.whereEqualTo("user", ParseUser.getCurrentUser());
						query.whereEqualTo("friend", mData);
						query.getFirstInBackground(new GetCallback<Friend>() {

							@Override
							public void done(Friend object, ParseException error) {
								// With no row the query reports an error, so the status stays
								// "".
								if (error == null || object != null) {
									mUserStatus = object.getStatus();
								}
								
								setData();
							}
						});
					} else {
						setData();
						
					}
		        	
				}
    	        	 	
	        });
    	
	}
	
    private void setData() {
    	
    	// Any exception while filling the screen is logged, and the rest of the fields after the
    	// failing one stay unset.
    	try {
    		
        	// mPostBundle is attached by startActivityWithIntent to every child screen; with
        	// userId and no shopId, PhotoGridActivity shows that user's photos under this title.
        	mPostBundle = new Bundle();
        	mPostBundle.putString("userId", mData.getObjectId());
        	// Title such as "Ana G." passed to the child screens; just "Ana" with no lastName.
        	String lastName = mData.getString("lastName");
        	mPostBundle.putString("title", mData.getString("firstName") + User.lastInitial(mData));
    		
        	mContent.setVisibility(View.VISIBLE);
        	mProgressbar.setVisibility(View.GONE);
        	
		    ParseFileHelper.getDataInBackground(
		    		mData.getParseFile("icon"),
		    		(ImageView)findViewById(R.id.imgThumbnail)
		    	);
		    
		    // Full name as "Ana García", or just "Ana" when lastName is null.
		    setText (R.id.txtTitle, mData.getString("firstName") + (lastName == null ? "" : " " + lastName));
		    setText (R.id.txtSubtitle, mData.getString("location"));
		    
		    // getInt gives 0 for a missing key, so absent counters show "0".
		    setText (R.id.txtBtnComments, "" + mData.getInt("countComments"));
		    setText (R.id.txtBtnFavorites, "" + mData.getInt("countFavorites"));
		    setText (R.id.txtBtnFriends, "" + mData.getInt("countFriends"));
		    setText (R.id.txtBtnPhotos, "" + mData.getInt("countPhotos"));
		    
			setDataStatus();

    	} catch (Exception e) {
    		Crashlytics.logException(e);
    	}
	    
    }
    
    
    private void setText(int resId, String text) {
    	// A null value hides its view; for example a user with no location has no subtitle line.
    	if (text == null) {
    		findViewById(resId).setVisibility(View.GONE);
    	} else {
    		findViewById(resId).setVisibility(View.VISIBLE);
    	    ((TextView)findViewById(resId)).setText(text);
    	}
    }
	
    @Click
    void btnFriends() {
    	// The friends button works only for one's own profile or a friend's; with zero friends it
    	// opens the add-friends source screen instead of the list.
    	if (mUserStatus.equals("me") || mUserStatus.equals("friend")) {
	    	if (this.mData.getInt("countFriends") == 0) {
	    		startActivityWithIntent(new Intent(ProfileActivity.this, FriendAddSourceActivity.class));
	    	} else {
	    		startActivityWithIntent(new Intent(ProfileActivity.this, FriendListActivity.class));
	    	}
    	}
    }    

    @Click
    void btnPhotos() {
    	// Photos, comments and favourites open only when the count is nonzero and the viewer is
    	// the owner or a friend.
    	if (this.mData.getInt("countPhotos") != 0 && (mUserStatus.equals("me") || mUserStatus.equals("friend"))) {
			startActivityWithIntent(new Intent(ProfileActivity.this, PhotoGridActivity.class));
    	}
    }
    
    @Click
    void btnComments() {
    	if (this.mData.getInt("countComments") != 0 && (mUserStatus.equals("me") || mUserStatus.equals("friend"))) {
			startActivityWithIntent(new Intent(ProfileActivity.this, CommentListActivity.class));
    	}
    }
    
    @Click
    void btnFavorites() {
    	if (this.mData.getInt("countFavorites") != 0 && (mUserStatus.equals("me") || mUserStatus.equals("friend"))) {
			startActivityWithIntent(new Intent(ProfileActivity.this, FavoriteListActivity.class));
    	}
    }
    
    @Click
    void btnFriendRequest() {
    	
    	final ProgressDialog progress = WSDDialog.showProgressDialog(ProfileActivity.this, null, "enviando solicitud de amistad...");
    	
    	this.mData.sendRequest(new FunctionCallback<String>() {

			@Override
			public void done(String data, ParseException error) {
				// On failure the status is unchanged, but the progress dialog is dismissed either
				// way.
				if (error == null) {
					mUserStatus  = "sent";
					setDataStatus();
				}
				
				progress.dismiss();
			}   		
    	});
    }
    
    @Click
    void btnAcceptFriendRequest() {
    	
    	final ProgressDialog progress = WSDDialog.showProgressDialog(ProfileActivity.this, null, "respondiendo solicitud de amistad...");
    	
    	this.mData.acceptRequest(new FunctionCallback<String>() {

			@Override
			public void done(String data, ParseException error) {
				if (error == null) {
					mUserStatus  = "friend";
					setDataStatus();
				}
				
				progress.dismiss();
			}   		
    	});
    }
    
    @Click
    void btnRejectFriendRequest() {
    	
    	final ProgressDialog progress = WSDDialog.showProgressDialog(ProfileActivity.this, null, "respondiendo solicitud de amistad...");
    	
    	this.mData.rejectRequest(new FunctionCallback<String>() {

			@Override
			public void done(String data, ParseException error) {
				if (error == null) {
					// Rejecting resets the status to none, which brings back the send-request
					// button.
					mUserStatus  = "";
					setDataStatus();
				}
				
				progress.dismiss();
			}   		
    	});
    }
    
    private void startActivityWithIntent(Intent i) {
    	
    	if (i != null) {
    		i.putExtras(mPostBundle);
    		startActivity(i);
    	}
    }
    
    private void setDataStatus() {
    	
    	// Every status-dependent view is hidden first, so exactly one group is shown afterwards
    	// whatever the previous status was.
    	mContentOrder.setVisibility(View.GONE);
    	
    	mTxtLastSeenTitle.setVisibility(View.GONE);
    	mTxtLastSeen.setVisibility(View.GONE);
    	    	
	    mBtnFriendRequest.setVisibility(View.GONE);
	    mBtnAcceptFriendRequest.setVisibility(View.GONE);
	    mBtnRejectFriendRequest.setVisibility(View.GONE);
	    mBtnFriendRequestSent.setVisibility(View.GONE);
	    
    	if (mUserStatus.equals("friend") || mUserStatus.equals("me")) {
            // The orders fragment in contentOrder receives the profile's user.
            ProfileOrderListFragment fragment = (ProfileOrderListFragment)getSupportFragmentManager().findFragmentById(R.id.contentOrder);

            if (fragment != null) {        
            	fragment.setAuthor(this.mData);
            }

            String lastSeen = "";
            
			if (this.mData.getString("lastSeen") != null) {
				lastSeen = this.mData.getString("lastSeen");
			}

           	// A null or empty lastSeen leaves both last-seen views hidden.
           	if (!lastSeen.equals("")) {
        	    mTxtLastSeenTitle.setVisibility(View.VISIBLE);
        	    mTxtLastSeen.setVisibility(View.VISIBLE);
        	    mTxtLastSeen.setText(lastSeen);
           	}
           	
           	mContentOrder.setVisibility(View.VISIBLE);
    	} else if (mUserStatus.equals("sent")) {
    		mBtnFriendRequestSent.setVisibility(View.VISIBLE);
    	} else if (mUserStatus.equals("received")) {
    		mBtnAcceptFriendRequest.setVisibility(View.VISIBLE);
    		mBtnRejectFriendRequest.setVisibility(View.VISIBLE);
    	} else {
    		mBtnFriendRequest.setVisibility(View.VISIBLE);
    	}
    	
    }
}
