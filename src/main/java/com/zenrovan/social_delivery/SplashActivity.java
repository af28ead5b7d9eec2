/*
 * Startup screen that registers the Parse model subclasses, sets up Parse and Facebook login, then
 * decides where to go. Without a signed-in user it checks network reachability, opening login when
 * reachable and otherwise showing a view whose tap checks again. With a signed-in user it
 * subscribes push to a per-user channel, clears cached query results when the server's version
 * number changes, creates a missing preference row, and refreshes the user to choose between the
 * category grid and login.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrovan.social_delivery.model.Category;
import com.zenrovan.social_delivery.model.CommentActivity;
import com.zenrovan.social_delivery.model.CommentShop;
import com.zenrovan.social_delivery.model.Friend;
import com.zenrovan.social_delivery.model.Notification;
import com.zenrovan.social_delivery.model.Order;
import com.zenrovan.social_delivery.model.Photo;
import com.zenrovan.social_delivery.model.Product;
import com.zenrovan.social_delivery.model.Shop;
import com.zenrovan.social_delivery.model.SubCategory;
import com.zenrovan.social_delivery.model.User;
import com.zenrovan.social_delivery.model.Version;
import com.crashlytics.android.Crashlytics;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.PushService;
import com.zalnomex.android.net.Reachability;
import com.zalnomex.android.net.ReachabilityResponse;

public class SplashActivity extends Activity implements ReachabilityResponse, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Crashlytics.start(this);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_splash);

      // Subclasses are registered before Parse.initialize, so objects of these classes are
      // returned as their model types.
      ParseObject.registerSubclass(Order.class);
      ParseObject.registerSubclass(Category.class);
      ParseObject.registerSubclass(CommentActivity.class);
      ParseObject.registerSubclass(CommentShop.class);
      ParseObject.registerSubclass(Friend.class);
      ParseObject.registerSubclass(Notification.class);
      ParseObject.registerSubclass(Photo.class);
      ParseObject.registerSubclass(Product.class);
      ParseObject.registerSubclass(Shop.class);
      ParseObject.registerSubclass(SubCategory.class);
      ParseObject.registerSubclass(User.class);
      ParseObject.registerSubclass(Version.class);

      Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
      ParseFacebookUtils.initialize(getString(R.string.app_id));

      // Only a signed-out start waits on reachability; a signed-in start relies on its background
      // callbacks to move on.
      if(ParseUser.getCurrentUser() == null){
          findViewById(R.id.unreachable).setOnClickListener(this);
          checkReachability();
      }else{
          PushService.setDefaultPushCallback(this, SplashActivity.class);
          // Each user gets a channel "me_" plus the user's object id, so an id "abc" gives
          // "me_abc"; addUnique keeps it from being added twice.
          ParseInstallation.getCurrentInstallation().addUnique("channels", "me_"+ParseUser.getCurrentUser().getObjectId());
          ParseInstallation.getCurrentInstallation().saveInBackground();
          ParseAnalytics.trackAppOpened(getIntent());
          ParseQuery<ParseObject> cachedVersion = new ParseQuery<ParseObject>("Version");
          cachedVersion.getFirstInBackground(new GetCallback<ParseObject>() {
              @Override
              public void done(ParseObject version, ParseException e) {
                  if(e==null){
                      // The last seen version is kept in the "UserInfo" preferences with default
                      // 0. When the server's number differs, for example cached 0 against server
                      // 3, 3 is stored and every cached query result is cleared, so a first run
                      // always clears.
                      SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
                      int cachedId = settings.getInt("version",0);
                      if(cachedId != version.getInt("version")){
                          SharedPreferences.Editor editor =  settings.edit();
                          editor.putInt("version",version.getInt("version"));
                          editor.commit();
                          ParseQuery.clearAllCachedResults();
                      }
                  }
              }
          });

          ParseQuery<ParseObject> cachedPreference = new ParseQuery<ParseObject>("UserPreference");
          cachedPreference.whereEqualTo("user",ParseUser.getCurrentUser());
          cachedPreference.getFirstInBackground(new GetCallback<ParseObject>() {
              @Override
              public void done(ParseObject preference, ParseException e) {
                  // A default preference row, with every notification enabled, is created when
                  // none is found; a failed query leaves the user's row alone.
                  if(preference==null && e.getCode()==ParseException.OBJECT_NOT_FOUND){
                      preference = SettingsActivity.defaultPreference();
                      preference.saveInBackground();
                  }
              }
          });

          User.normalize();
          // Refresh user and check its status on callback
          ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
              @Override
              public void done(ParseObject parseObject, ParseException e) {
                  // Only the exact status "ok" counts as an active account. Anything else, a missing
                  // status or a failed fetch, leads to login.
                  if(parseObject!=null && "ok".equals(parseObject.getString("status"))){
                      Bundle postData 		= new Bundle();
                      postData.putBoolean("autoLogin", true);

                      Intent intent = new Intent(SplashActivity.this,CategoryGridActivity.class);
                      intent.putExtras(postData);
                      startActivity(intent);
                  }else{
                      startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                  }
              }
          });
      }
    }

    @Override
    public void isReachable() {
      // Reachability reports back here; a reachable network goes straight to login.
      startActivity(new Intent(SplashActivity.this, LoginActivity.class));
    }

    @Override
    public void isUnreachable() {
      // Hides the spinner and shows the unreachable view, whose tap runs checkReachability again.
      findViewById(R.id.progressbar).setVisibility(View.GONE);
      findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
    }

    /**
     * Resets the views to the waiting state and starts a new Reachability check that answers
     * through isReachable or isUnreachable; each tap on the unreachable view starts another check.
     */
    public void checkReachability(){
      findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
      findViewById(R.id.unreachable).setVisibility(View.GONE);
      new Reachability(SplashActivity.this);
    }

    @Override
    public void onClick(View v) {
        checkReachability();
    }
}
