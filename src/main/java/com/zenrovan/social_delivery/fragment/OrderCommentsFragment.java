/*
 * Lists the comments on one Parse "Activity" record, oldest first, and lets the current user add
 * one. onCreateView reads "activityId" from the hosting activity's intent extras, wires the
 * publish button to onClick(View) and gives this fragment to a WSDBaseAdapter, which is filled by
 * getData. getData loads the CommentActivity rows pointing at that record together with their
 * authors. A row tap opens the author's profile, and a successful save clears the text box and
 * reloads the adapter.
 */
package com.zenrovan.social_delivery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovan.social_delivery.ProfileActivity_;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.zenrovan.social_delivery.model.CommentActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentsFragment extends Fragment implements WSDListImplementation, View.OnClickListener{

	private ListView mList;
	private WSDBaseAdapter mAdapter;
	private Bundle mBundle;
	/**
	 * Holds the Parse "Activity" pointer that comments belong to, not the hosting Android
	 * activity.
	 */
	private ParseObject mActivity;
	private TextView mTxtComment;
	private View mProgressBar;
	private View mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_order_comments, container, false);
		mBundle = getActivity().getIntent().getExtras();
		// The extras must carry "activityId"; the pointer has no fetched fields, but its id is all
		// that whereEqualTo and setActivity need.
		mActivity = ParseObject.createWithoutData("Activity", mBundle.getString("activityId"));
		mProgressBar = view.findViewById(R.id.progressbar);
		mTxtComment = (TextView)view.findViewById(R.id.txtComment);
		view.findViewById(R.id.btnPublish).setOnClickListener(this);
		mContent = view.findViewById(R.id.content);
		mList = (ListView)view.findViewById(R.id.list);
		
		/************************************
		 ************* Agregar Lista ****** 
		 ***********************************/
		mAdapter = new WSDBaseAdapter(this, view.findViewById(R.id.progressbar),true);
		mList.setAdapter(mAdapter);
		return view;
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_notification;
	}

	@Override
	public Context getContext() {
		return this.getActivity();
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		Bundle data = new Bundle();
		// The author's id, stored by getData under "userId", becomes the profile's "userId" extra.
		data.putString("userId", item.get("userId").toString());
		final Intent intent = new Intent(getContext(), ProfileActivity_.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		mProgressBar.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
		// Ascending createdAt keeps the thread in posting order, so a new comment lands at the
		// bottom after reload.
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("CommentActivity");
    	query.orderByAscending("createdAt");
    	query.whereEqualTo("activity", mActivity);
    	// Including author returns each author's fields with the comments, so the loop can read
    	// names and icons without further fetches.
    	query.include("author");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> object, ParseException e) {
            	mProgressBar.setVisibility(View.GONE);
            	mContent.setVisibility(View.VISIBLE);
                // On failure the spinner hides, the list stays hidden and an alert says so.
                if(e==null){
                	mList.setVisibility(View.VISIBLE);
	            	List<WSDListItem> data = new ArrayList<WSDListItem>();
	            	for(ParseObject o: object){
	            		// Each item gets "name" from first and last name joined by a space, plus
	            		// the author's id and icon file, for use by getFields and onClick.
	            		ParseObject user = o.getParseObject("author");
						WSDParseListItem item = new WSDParseListItem(getContext(), o);
						item.put("name", user.getString("firstName")+" "+user.getString("lastName"));
						item.put("userId", o.getParseObject("author").getObjectId());
						item.put("icon",  o.getParseObject("author").getParseFile("icon"));
						data.add(item);
	            	}
					adapter.setItems(data);
	            }else{
					WSDDialog.showAlert(getActivity(), "Aviso", "No se han podido cargar los comentarios", null, "Aceptar", null, null);
	            }
            }
        });
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		fields.add(new WSDListField("icon",R.id.imgThumbnail,getResources().getDrawable(R.drawable.ic_launcher_generic_white)));
		// The author's name goes in the txtDate view and the comment text in txtTitle of the
		// notification row layout; "comment" is the one key getData does not put itself.
		fields.add(new WSDListField("name",R.id.txtDate,WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("comment",R.id.txtTitle,WSDListField.TYPE.TEXT));
	    return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,final WSDListItem item) {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Only a completely empty box is refused; text made only of spaces passes and is saved.
		if(mTxtComment.getText().toString().equals("")){
			String message = "Debe escribir un comentario";
			WSDDialog.showAlert(getActivity(), "Aviso",message,
			null, "Aceptar",
			null, new DialogInterface.OnClickListener(){ public void onClick(
					DialogInterface dialog, int which) {
					dialog.dismiss();}});
		}else{
			InputMethodManager inputManager = (InputMethodManager)
	                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	        // Closes the keyboard using the focused view's window before the saving dialog
	        // appears.
	        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
	        InputMethodManager.HIDE_NOT_ALWAYS);
	        final ProgressDialog dialog = WSDDialog.showProgressDialog(getActivity(), null, "Guardando...");
	        
			// The new comment links author, text and the same Activity pointer that getData
			// filters on, so it matches the next query.
			CommentActivity comment = new CommentActivity();
			comment.setAuthor(ParseUser.getCurrentUser());
			comment.setComment(mTxtComment.getText().toString());
			comment.setActivity(mActivity);
			
			comment.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					// The progress dialog closes first on both outcomes; on failure the typed text
					// stays in the box for another try.
					dialog.dismiss();
					if(e!=null){
						String message = "No se ha podido publicar su comentario";
						WSDDialog.showAlert(getActivity(), "Aviso",message,
						null, "Aceptar",
						null, new DialogInterface.OnClickListener(){ public void onClick(
								DialogInterface dialog, int which) {
								dialog.dismiss();}});
					}else{
						mTxtComment.setText("");
						mAdapter.reload();
					}
				}
			});
		}
	}

}
