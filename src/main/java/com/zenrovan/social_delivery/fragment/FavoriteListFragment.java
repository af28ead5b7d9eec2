/*
 * Shows a user's favourite shops from the "favorite" relation on their _User record, sorted by
 * name. onCreateView settles the "userId" argument and hands this fragment to a WSDBaseAdapter as
 * its WSDListImplementation. The fragment supplies rows through getData, getFields and getView.
 * getView binds each row, opens ShopActivity_ on a tap and, on the viewer's own list only, drives
 * the heart button through Shop.like and Shop.unlike. An empty result or a failed query swaps the
 * list for the empty view.
 */
package com.zenrovan.social_delivery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.ShopActivity_;
import com.zenrovan.social_delivery.helper.WSDParseObjectListItem;
import com.zenrovan.social_delivery.model.Shop;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDBaseAdapterHolder;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favourite shops of the user named by the "userId" argument (the current Parse user by
 * default), with a heart button that toggles like and unlike on the user's own list.
 */
public class FavoriteListFragment extends Fragment implements WSDListImplementation{

	private WSDBaseAdapter mAdapter;
	private ListView  mList;
	private View mView;
	private ParseQuery<ParseObject> mQuery;
	private Bundle mBundle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		mView = inflater.inflate(R.layout.fragment_favorites, container, false);
		mList = (ListView)mView.findViewById(R.id.list);
		
		/************************************
		 ************* Agregar Lista ****** 
		 ***********************************/
		mBundle = getArguments();
		
		if(mBundle==null)
			mBundle = new Bundle();
		// With no "userId" argument the list is treated as the current user's own, which shows
		// "Mis favoritos" and the heart buttons. Set before the adapter loads, as getData reads it.
		if(mBundle.getString("userId") == null)
			mBundle.putSerializable("userId", ParseUser.getCurrentUser().getObjectId());
		mAdapter = new WSDBaseAdapter(this, mView.findViewById(R.id.progressbar),true);
		
		mList.setAdapter(mAdapter);
		TextView txtTitle = ((TextView)mView.findViewById(R.id.txtTitle));
		// The title compares ids, so a list opened with the viewer's own id as argument also
		// counts as their own and shows hearts.
		if(mBundle.getString("userId").equals(ParseUser.getCurrentUser().getObjectId()))
			txtTitle.setText("Mis favoritos");
		else
			txtTitle.setText("Favoritos");
		return mView;
	}

	/**
	 * Shared by both failure paths: e is null for an empty result, so only real query errors reach
	 * Crashlytics, while both show listEmpty and hide the list and spinner.
	 */
	private void errorHandler(Exception e){
		if(e != null)
			Crashlytics.logException(e);
		mView.findViewById(R.id.listEmpty).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.list).setVisibility(View.GONE);
		mView.findViewById(R.id.progressbar).setVisibility(View.GONE);
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_favorite;
	}

	@Override
	public Context getContext() {
		return  this.getActivity();
	}

	@Override
	public void onClick(final WSDListItem item, View view) {
		Bundle data = new Bundle();
		data.putString("shopId", item.mId);
		final Intent intent = new Intent(getActivity(), ShopActivity_.class);
		intent.putExtras(data);
		getActivity().startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// Hides both the list and the empty view while the query runs; the callback shows one of
		// them again.
		mView.findViewById(R.id.listEmpty).setVisibility(View.GONE);
		mView.findViewById(R.id.list).setVisibility(View.GONE);
		// A pointer built from the id alone is enough to query its favourite relation, with no
		// fetch of the user first.
		mQuery = ParseObject.createWithoutData("_User", mBundle.getString("userId")).getRelation("favorite").getQuery();
		mQuery.orderByAscending("name");
		mQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> object, ParseException e) {
				try {
					// A result of zero shops takes the error path with e null, giving the empty
					// view without a log entry.
					if (e == null && object.size() != 0) {
						mView.findViewById(R.id.list).setVisibility(
								View.VISIBLE);
						List<WSDListItem> data = WSDParseObjectListItem.convert(
								getActivity(), object);
						adapter.setItems(data);
					} else {
						errorHandler(e);
					}
				} catch (Exception ex) {
					Crashlytics.logException(ex);
				}
			}
		});
	}

	@Override
	public List<WSDListField> getFields() {
		// Keys are item data keys and the ints are view ids inside list_item_favorite; getView
		// builds each row's holder from this list.
		List<WSDListField> fields = new ArrayList<WSDListField>();
		fields.add(new WSDListField("icon",R.id.imgThumbnail,getResources().getDrawable(R.drawable.ic_launcher)));
		fields.add(new WSDListField("name",R.id.txtTitle,WSDListField.TYPE.TEXT));
		return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,final WSDListItem item) {
		final WSDBaseAdapterHolder holder;
        // A fresh row is inflated once and gets a holder mapping each field key to its view; a
        // recycled row reuses the holder kept in its tag.
        if(convertView==null){
        	 LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	 convertView = vi.inflate(getItemLayout(), null);
        	 holder = new WSDBaseAdapterHolder();
        	 for(WSDListField field: getFields()){
        		 if(field.getType() == WSDListField.TYPE.IMAGE){  
        			holder.setImageView(field.getKey(), (ImageView)convertView.findViewById(field.getValue()),field.getPlaceHolder());
        		 }else if(field.getType() == WSDListField.TYPE.RATING){
        			holder.setRatingBar(field.getKey(), (RatingBar)convertView.findViewById(field.getValue()));
        		 }else if(field.getType() == WSDListField.TYPE.TEXT){
        			holder.setTextView(field.getKey(), (TextView)convertView.findViewById(field.getValue()));
        		 }
        	 }
        	 convertView.setTag(holder);
        }else{
        	holder = (WSDBaseAdapterHolder)convertView.getTag();
        }
        holder.setData(item);
        // Set on every bind, so a recycled row opens the shop it now shows rather than the one it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteListFragment.this.onClick(item, v);
			}
        });
        final ImageButton button = (ImageButton)convertView.findViewById(R.id.btnFavorite);
        final View progressBar = convertView.findViewById(R.id.progressbar);
        if(mBundle.getString("userId").equals(ParseUser.getCurrentUser().getObjectId())){
        	button.setVisibility(View.VISIBLE);
            // A non-null tag means liked; every row starts as liked because it comes from the
            // favourites relation, so a recycled row gets the liked heart back too.
            button.setTag(item.mId);
            button.setImageDrawable(getResources().getDrawable(R.drawable.heart_favorite_selected));
            button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Shop shop = (Shop)Shop.createWithoutData("Shop", item.mId);
					// The spinner takes the button's place until the callback, so a second tap
					// cannot start another request meanwhile.
					progressBar.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
					FunctionCallback<String> func = new FunctionCallback<String>(){
						@Override
						public void done(String res, ParseException ex) {
							progressBar.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							try {
								// Any reply other than "Like success" is taken as unliked; if res
								// is null, the exception is logged after the button has been
								// restored.
								if(res.equals("Like success")){
									button.setTag(item.mId);
									button.setImageDrawable(getResources().getDrawable(R.drawable.heart_favorite_selected));
								}else{
									button.setTag(null);
									button.setImageDrawable(getResources().getDrawable(R.drawable.heart_favorite_unlike));
								}
							}catch(Exception e){
								Crashlytics.logException(e);
							}
						}};
					// The tag holds the state left by the last reply: null means the shop is not
					// liked, so the tap likes it, otherwise it unlikes.
					if(button.getTag()==null)
						shop.like(getContext(),func);
					else
						shop.unlike(getContext(),func);
					
				}
			});
        }else
        	button.setVisibility(View.GONE);
		return convertView;
	}
	
}
