/*
 * Shows the photos attached to one order (an "Activity" record) in a swipeable pager. It also lets
 * the order's author add photos or delete the whole order. onCreateView reads "activityId" from
 * the hosting activity's intent and wires the pager. It then calls getData, which fetches the
 * Activity with its shop and author, then the Activity's "photos" relation, and puts that list
 * into the adapter's mData. The same list is later edited by removeItemAt, which
 * OrderPhotosPagerFragment pages call after deleting a photo, and by onActivityResult after an
 * upload. Adding a photo runs btnPhoto, showPictureSource, the WSDImageCapture chooser,
 * startImageCaptureForResult, then onActivityResult.
 */
package com.zenrovan.social_delivery.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.helper.OrderPhotoPageAdapter;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.viewpagerindicator.CirclePageIndicator;
import com.zalnomex.android.display.WSDImageCapture;
import com.zalnomex.android.display.WSDImageCaptureImplementation;
import com.zalnomex.android.utils.WSDDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Implements WSDImageCaptureImplementation so the capture helper launches its picker through this
 * fragment, and the picked image comes back to this fragment's onActivityResult.
 */
public class OrderPhotosFragment extends Fragment implements
		WSDImageCaptureImplementation, View.OnClickListener {
	/**
	 * Extras of the hosting activity's intent; they must carry "activityId", which is read both
	 * when loading and when deleting.
	 */
	private Bundle mBundle;

	private View mView;

	/**
	 * Created on the first showPictureSource call; onActivityResult uses it to turn the returned
	 * intent into a bitmap.
	 */
	private WSDImageCapture mCapture = null;

	private OrderPhotoPageAdapter mAdapter;
	private ViewPager mList;

	/**
	 * The loaded Activity; null until getData succeeds, and needed by onActivityResult for its
	 * shop and photos relation.
	 */
	private ParseObject mActivity;
	private ParseObject mAuthor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_order_photos, container, false);

		mBundle = getActivity().getIntent().getExtras();

		mAdapter = new OrderPhotoPageAdapter(getFragmentManager(), this);

	    mList = (ViewPager) mView.findViewById(R.id.pager);
		// The pager keeps no pages over a recreation, as they can't be rebuilt without the photos.
		mList.setSaveEnabled(false);
		mList.setAdapter(mAdapter);
		
		// The indicator draws one dot per pager page and follows the pager's position.
		CirclePageIndicator indicator = (CirclePageIndicator)mView.findViewById(R.id.indicator);
	    indicator.setViewPager(mList);

		mView.findViewById(R.id.btnPhoto).setOnClickListener(this);
		mView.findViewById(R.id.btnDelete).setOnClickListener(this);

		getData();

		return mView;
	}

	/**
	 * Two chained background queries: the Activity first, then its photos. While they run, only
	 * the progress bar shows.
	 */
	public void getData() {
		mView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.btnPhoto).setVisibility(View.GONE);
		mView.findViewById(R.id.pager).setVisibility(View.GONE);

		ParseQuery<ParseObject> queryActivity = new ParseQuery<ParseObject>("Activity");
		queryActivity.include("shop");
		queryActivity.include("author");
		// A cached Activity, if one exists, is returned without contacting the server.
		queryActivity.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		queryActivity.getInBackground(mBundle.getString("activityId"), new GetCallback<ParseObject>() {
			public void done(ParseObject object, ParseException e) {
				// On failure mActivity and mAuthor stay null and the pager stays hidden.
				if (e != null) {
					mView.findViewById(R.id.progressbar).setVisibility(View.GONE);
					mView.findViewById(R.id.btnPhoto).setVisibility(View.VISIBLE);
				} else {
					mActivity = object;
					// mAuthor stays null until this query succeeds, and onClick ignores the
					// buttons until then.
					mAuthor = object.getParseObject("author");

					// The author is included so each page can compare a photo's author with the
					// current user without another fetch.
					ParseQuery<ParseObject> query = object.getRelation("photos").getQuery();
					query.include("author");
					// Oldest first, so new uploads appended at the end of mData keep the same
					// order.
					query.orderByAscending("createdAt");
					query.findInBackground(new FindCallback<ParseObject>() {
						@Override
						public void done(List<ParseObject> objects, ParseException error) {
							mView.findViewById(R.id.progressbar).setVisibility(View.GONE);
							if (error == null) {
								// Only the author sees the content controls. With no photos the
								// pager stays hidden and the author gets the add photo button, and
								// with more than one photo the controls show next to the pager.
								if (ParseUser.getCurrentUser().getObjectId().equals(mAuthor.getObjectId())) {
									// Example: the author with exactly one photo gets the pager
									// but no content controls. A non-author with zero photos gets
									// an empty visible pager.
									if (objects.size() == 0) {
										mView.findViewById(R.id.content).setVisibility(View.VISIBLE);
										mView.findViewById(R.id.btnPhoto).setVisibility(View.VISIBLE);
										return;
									} else if (objects.size() > 1) {
										mView.findViewById(R.id.content).setVisibility(View.VISIBLE);
									}
								}

								mView.findViewById(R.id.pager).setVisibility(View.VISIBLE);

								// The fetched list becomes the adapter's data as is, so later adds
								// and removes change this same list.
								mAdapter.mData = objects;
								mAdapter.notifyDataSetChanged();
							} else {
								mView.findViewById(R.id.btnPhoto).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Called with the index of a page whose photo was deleted. Setting the adapter again makes the
	 * pager rebuild its pages from the shortened list. Example: with 2 photos, removing index 0
	 * leaves 1 and keeps the pager; removing the last one shows the add button instead.
	 */
	public void removeItemAt(int position) {
		mAdapter.mData.remove(position);
		mList.setAdapter(mAdapter);
		if (mAdapter.mData.size() == 0) {
			mView.findViewById(R.id.btnPhoto).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.pager).setVisibility(View.GONE);
		} else {
			mView.findViewById(R.id.btnPhoto).setVisibility(View.GONE);
			mView.findViewById(R.id.pager).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The chooser calls back startImageCaptureForResult to launch the chosen source.
	 */
	public void showPictureSource() {
		if (mCapture == null) {
			mCapture = new WSDImageCapture(getActivity());
		}
		mCapture.showChooser(this);
	}

	@Override
	public void startImageCaptureForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The view width is passed so the returned bitmap can be sized to the screen. A cancelled
		// or unreadable picture gives no bitmap, and nothing is uploaded.
		Bitmap bitmap = mCapture.onActivityResult(requestCode, resultCode, data, mView.getWidth());
		if (bitmap == null) {
			return;
		}

		// Kept final so the three nested callbacks can dismiss it; each exit path below dismisses
		// it once.
		final ProgressDialog progress = WSDDialog.showProgressDialog(getActivity(), null, "guardando...");

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 70 keeps the upload smaller than the raw bitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		final ParseFile file = new ParseFile("photo.jpg", stream.toByteArray());
		// Three saves run in sequence: the file, then a Photo pointing to it, then the Activity
		// with the Photo added to its relation. Any failure shows the same alert and stops the
		// chain.
		file.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null) {
					progress.dismiss();
					String errorString = "Ocurrio un error. No se ha podido publicar su foto";
					WSDDialog.showAlert(getActivity(), "Aviso", errorString, null, "Aceptar", null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					final ParseObject photo = ParseObject.create("Photo");
					photo.put("author", ParseUser.getCurrentUser());
					photo.put("isPublic", true);
					photo.put("photo", file);
					// Copies the shop from the Activity that getData loaded with "shop" included,
					// so mActivity must already be set.
					photo.put("shop", mActivity.getParseObject("shop"));
					photo.put("source", "Android");
					photo.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e != null) {
								progress.dismiss();
								String errorString = "Ocurrio un error. No se ha podido publicar su foto";
								WSDDialog.showAlert(getActivity(), "Aviso", errorString, null, "Aceptar", null, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
							} else {
								// Adding to the relation only changes the local object; the
								// saveInBackground that follows stores it.
								mActivity.getRelation("photos").add(photo);
								mActivity.saveInBackground(new SaveCallback() {
									@Override
									public void done(ParseException e) {
										if (e != null) {
											progress.dismiss();
											String errorString = "Ocurrio un error. No se ha podido publicar su foto";
											WSDDialog.showAlert(getActivity(), "Aviso", errorString, null, "Aceptar", null, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
										} else {
											progress.dismiss();
											// The local list is only updated after the Activity
											// save succeeds, so the pager never shows a photo that
											// is not linked. The pager shows in place of the add
											// button, which an order with no photos had.
											mAdapter.mData.add(photo);
											mAdapter.notifyDataSetChanged();
											mView.findViewById(R.id.btnPhoto).setVisibility(View.GONE);
											mView.findViewById(R.id.pager).setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored for anyone but the Activity's author, and until the Activity has
		// loaded.
		if (mAuthor != null && ParseUser.getCurrentUser().getObjectId().equals(mAuthor.getObjectId())) {
			switch (view.getId()) {
				case R.id.btnDelete:
					// The positive button runs the delete, and the negative one only closes the
					// dialog.
					WSDDialog.showAlert(getActivity(), null, "¿Desea borrar el pedido?", "Aceptar", "Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							final ProgressDialog progress = WSDDialog.showProgressDialog(getActivity(), null, "borrando...");

							// Fetches the Activity again by id rather than using mActivity; with
							// this cache policy it may come from the local cache.
							ParseQuery<ParseObject> queryActivity = new ParseQuery<ParseObject>("Activity");
							queryActivity.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
							queryActivity.getInBackground(mBundle.getString("activityId"), new GetCallback<ParseObject>() {
								public void done(ParseObject object, ParseException e) {
									// A failed lookup gives a null object and goes to the error
									// alert below.
									if (object != null) {
										object.deleteInBackground(new DeleteCallback() {
											@Override
											public void done(ParseException e) {
												progress.dismiss();
												// The screen is closed once the order is deleted; a
												// failed delete shows the error and stays.
												if (e != null) {
													WSDDialog.showAlert(getActivity(), "Aviso", "Ocurrio un error. No se ha podido borrar el pedido", null, "Aceptar", null, null);
												} else {
													getActivity().onBackPressed();
												}
											}
										});
									} else {
										progress.dismiss();
										WSDDialog.showAlert(getActivity(), "Aviso", "Ocurrio un error. No se ha podido borrar el pedido", null, "Aceptar", null, null);
									}
								}
							});
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					break;
				case R.id.btnPhoto:
					showPictureSource();
					break;
			}
		}
	}
}
