/*
 * Shows one shop, loaded by its "shopId" extra. getData fetches the shop from Parse, reading the
 * cache first for ten minutes. setData fills the texts, image and rating, and starts two
 * background calls: one asks whether the user has the shop as a favourite, and one counts its
 * products to enable the menu. The click handlers act on mData, so they expect the fetch to have
 * succeeded. The favourite button's tag holds the like state. A failed fetch shows the unreachable
 * view, and clicking it retries.
 */
package com.zenrovan.social_delivery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrovan.social_delivery.model.Shop;
import com.crashlytics.android.Crashlytics;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@EActivity
public class ShopActivity extends FragmentActivity {
	@ViewById(R.id.btnFavorite)
	ImageButton mBtnFavorite;
	@ViewById(R.id.btnMenu)
	ImageButton mBtnMenu;

	@ViewById(R.id.content)
	View mContent;
	@ViewById(R.id.progressbar)
	View mProgressbar;
	@ViewById(R.id.progressbarFavorite)
	View mProgressbarFavorite;
	@ViewById(R.id.progressbarMenu)
	View mProgressbarMenu;

	@ViewById(R.id.ratingbar)
	RatingBar mRatingbar;
	@ViewById(R.id.txtAddress)
	TextView mTxtAddress;
	@ViewById(R.id.txtDescription)
	TextView mTxtDescription;
	@ViewById(R.id.txtPhone)
	TextView mTxtPhone;
	@ViewById(R.id.unreachable)
	View mUnreachable;

	private Shop mData;
	private Bundle mBundle;
	/**
	 * Set only after the product count comes back above zero; until then btnMenu does nothing.
	 */
	boolean mHasMenu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop);

		mBundle = getIntent().getExtras();

		getData();
	}

	private void getData() {
		// Reset so that a retry from the unreachable view starts again from the loading state.
		mUnreachable.setVisibility(View.GONE);
		mContent.setVisibility(View.GONE);
		mProgressbar.setVisibility(View.VISIBLE);

		// Consulta la empresa.
		ParseQuery<Shop> query = ParseQuery.getQuery(Shop.class);
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		// 600000 ms is ten minutes.
		query.setMaxCacheAge(600000L);
		String shopId = mBundle.getString("shopId");
		query.getInBackground(shopId, new GetCallback<Shop>() {
			@Override
			public void done(Shop object, ParseException e) {
				if (e == null) {
					// The shop's name and icon URL are added to the extras and written back to the
					// intent, so later readers of this activity's intent find them next to shopId.
					mBundle.putString("shopName", object.getName());
					if (object.getParseFile("icon") != null)
						mBundle.putString("shopIconUrl", object.getParseFile("icon").getUrl());
					getIntent().putExtras(mBundle);

					mData = object;
					setData();
				}
				else {
					findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void setData() {
		// Le pega al fav cloud para ver si es fav o no
		mData.liked(new FunctionCallback<Boolean>() {
			@Override
			public void done(Boolean like, ParseException e) {
				try {
					mProgressbarFavorite.setVisibility(View.GONE);
					mBtnFavorite.setVisibility(View.VISIBLE);

					// A null answer, as on an error, counts as not liked.
					if (like == null)
						like = false;

					if (like) {
						// A non-null tag means liked; btnFavorite uses it to choose between like
						// and unlike.
						mBtnFavorite.setTag(mBundle.getString("shopId"));
						mBtnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorito_selected));
					}
					else {
						mBtnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorito));
					}
				}
				catch (Exception ex) {
					Crashlytics.logException(ex);
				}
			}
		});

		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Product");
		query.whereEqualTo("shop", mData);
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, ParseException err) {
				// Si la Query se hizo correctamente y tiene elem, muestro el boton de menu.
				if (err == null && count > 0) {
					mBtnMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_menu));
					mHasMenu = true;
				}
				// The button is shown either way. Without products it keeps its current image, and
				// its click does nothing.
				mProgressbarMenu.setVisibility(View.GONE);
				mBtnMenu.setVisibility(View.VISIBLE);
			}
		});

		// The page is shown now, while the favourite and menu states keep loading behind their own
		// progress bars.
		mContent.setVisibility(View.VISIBLE);
		mProgressbar.setVisibility(View.GONE);

		getTextView(R.id.txtTitle).setText(mData.getName());

		// Direccion
		if (mData.getAddress().equals("")) {
			mTxtAddress.setVisibility(View.GONE);
		}
		else {
			mTxtAddress.setText(mData.getAddress());
		}

		// Phones
		String phone = "";
		// Joins all numbers with " / ". For example, {"111", "222"} gives "111 / 222"; with no
		// numbers the field is hidden.
		for (String number: mData.getPhone())
			phone += ((phone.equals("")) ? "" : " / ") + number;

		if (phone.equals("")) {
			mTxtPhone.setVisibility(View.GONE);
		}
		else {
			mTxtPhone.setText(phone);
		}

		// Descripcion
		if (mData.get("description") == null)
			mTxtDescription.setVisibility(View.GONE);
		else
			if (mData.get("description").equals(""))
				mTxtDescription.setVisibility(View.GONE);
			else
				mTxtDescription.setText(mData.get("description").toString());

		// Image
		setImageView(R.id.imgThumbnail, mData.getIcon());
		mRatingbar.setRating((float) mData.getDouble("rating"));

		// A location of exactly 0,0 means none is set; only then is the map button drawn disabled.
		if (mData.getLocation().getLatitude() == 0 && mData.getLocation().getLongitude() == 0) {
			ImageButton btnMap = (ImageButton) findViewById(R.id.btnMap);
			btnMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_map_disabled));
		}
	}

	// Encapsula el findViewById() para que devuelva un TextView en lugar del View generico que devuelve el primitivo.
	private TextView getTextView(int textViewId) {
		return (TextView) findViewById(textViewId);
	}

	// Descarga la imagen en segundo plano y la muestra en el ImageView indicado.
	private void setImageView(final int resId, ParseFile image) {
		// A shop without an icon leaves the image view as it is.
		if (image != null) {
			image.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] data, ParseException e) {
					// A failed download is logged and the image view is left unchanged.
					if (e != null) {
						Crashlytics.logException(e);
						return;
					}
					ImageView imageView = (ImageView) findViewById(resId);
					imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			});
		}
	}

	@Click
	void btnLogo() {
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	@Click
	void btnShare() {
		mData.share(this);
	}

	@Click
	void unreachable() {
		getData();
	}

	@Click
	void btnMap() {
		double latitude = mData.getLocation().getLatitude();
		double longitude = mData.getLocation().getLongitude();

		// Returns when either coordinate is zero, which includes the 0,0 case that greys out the
		// button.
		if (latitude == 0 || longitude == 0)
			return;

		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putStringArray("phone", mData.getPhone());

		Intent intent = new Intent(this, ShopMapActivity.class);
		// NO_HISTORY keeps the map out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Click
	void btnMenu() {
		// False until the product count confirms at least one product.
		if (mHasMenu) {
			Bundle bundle = new Bundle();
			bundle.putString("shopId", mData.getObjectId());

			Intent intent = new Intent(this, ProductListActivity_.class);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	@Click
	void btnPhoto() {
		// Carries the same extras as btnPublish except "photo", which is true here. The screen is
		// started for a result so that onActivityResult can disable publishing.
		Bundle bundle = new Bundle();
		bundle.putBoolean("photo", true);
		bundle.putString("shopId", mData.getObjectId());
		bundle.putString("shopName", mData.getName());
		bundle.putString("shopIconUrl", (mData.getIcon() == null) ? null : mData.getIcon().getUrl());

		Intent intent = new Intent(this, ShopNewOrderActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Click
	void btnPublish() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("photo", false);
		bundle.putString("shopId", mData.getObjectId());
		bundle.putString("shopName", mData.getName());
		bundle.putString("shopIconUrl", (mData.getIcon() == null) ? null : mData.getIcon().getUrl());

		Intent intent = new Intent(this, ShopNewOrderActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	@Click
	void btnComment() {
		Bundle bundle = new Bundle();
		bundle.putString("shopId", mData.getObjectId());

		Intent intent = new Intent(this, ShopNewCommentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Click
	void btnFavorite() {
		mProgressbarFavorite.setVisibility(View.VISIBLE);
		mBtnFavorite.setVisibility(View.GONE);

		// Any response other than "Like success" clears the tag, so the next click likes again.
		// Exceptions while updating the button are logged, not thrown.
		FunctionCallback<String> cb = new FunctionCallback<String>() {
			@Override
			public void done(String responseStr, ParseException e) {
				mProgressbarFavorite.setVisibility(View.GONE);
				mBtnFavorite.setVisibility(View.VISIBLE);

				try {
					if (responseStr.equals("Like success")) {
						mBtnFavorite.setTag(mData.getObjectId());
						mBtnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorito_selected));
					}
					else {
						mBtnFavorite.setTag(null);
						mBtnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_favorito));
					}
				}
				catch (Exception ex) {
					Crashlytics.logException(ex);
				}
			}
		};

		// The tag decides the direction: null means the shop is not yet liked.
		if (mBtnFavorite.getTag() == null)
			mData.like(this, cb);
		else
			mData.unlike(this, cb);
	}

	@Click
	void btnCall() {
		mData.call(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code, not the request code, is checked; RESULT_FIRST_USER means an order was
		// published, and publishing is then disabled.
		if (resultCode == RESULT_FIRST_USER) {
			published();
		}
	}

	/**
	 * Swaps the publish button for its disabled counterpart; nothing else on the page changes.
	 */
	private void published() {
		findViewById(R.id.btnPublish).setVisibility(View.GONE);
		findViewById(R.id.btnPublishDisabled).setVisibility(View.VISIBLE);
	}
}
