/*
 * Form for posting a text comment and star rating on the shop named by the "shopId" extra. The
 * save button checks that the text is not empty, then builds a CommentShop with the current user,
 * a shop pointer and the rating, and saves it in the background behind a progress dialog. On
 * success the shop's rating is updated and the screen closes; on failure an alert is shown. The
 * action bar button does nothing.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.model.CommentShop;
import com.zenrovan.social_delivery.model.Shop;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zalnomex.android.utils.WSDDialog;

public class ShopNewCommentActivity extends Activity implements View.OnClickListener,ActionBar.ActionBarAction{
	private TextView mTextView ;
	private Bundle mBundle;
	private RatingBar mRatingBar;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_new_comment);
    	
        mTextView = (TextView)findViewById(R.id.txtComment); 
    	mRatingBar = (RatingBar)findViewById(R.id.ratingbar);
    	findViewById(R.id.btnSave).setOnClickListener(this);
    	
    	mBundle = super.getIntent().getExtras();
    	new ActionBar(this,"Dejar comentario",true,this);
	}

	@Override
	public void onClick(View v) {
		// Only an empty string is rejected; text made only of spaces passes.
		if(mTextView.getText().toString().equals("")){
			String message = "Debe escribir un comentario";
			WSDDialog.showAlert(this, "Aviso", message, null, "Aceptar", null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}else{
			final ProgressDialog dialog = WSDDialog.showProgressDialog(this, null, "Guardando...");
			// Pointer to the shop built from its id alone, without fetching it.
			ParseObject shop = ParseObject.createWithoutData("Shop", mBundle.getString("shopId"));
			
			CommentShop comment = new CommentShop();
			comment.setAuthor(ParseUser.getCurrentUser());
			comment.setComment(mTextView.getText().toString());
			comment.setShop(shop);
			comment.setRating(mRatingBar.getRating());
			
			comment.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException error) {
					// The progress dialog is dismissed before either outcome is handled.
					dialog.dismiss();
					if(error != null){
						String message = "No se ha podido publicar su comentario";
						WSDDialog.showAlert(ShopNewCommentActivity.this, "Aviso", message, null, "Aceptar", null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}else{
						// Runs only after the save succeeds, so the update happens once the
						// comment is stored.
						Shop.updateRating(mBundle.getString("shopId"));
						onBackPressed();
					}
				}
			});
		}
	}

	@Override
	public void onClick() {}

	@Override
	public Drawable getDrawable() {
		return this.getResources().getDrawable(R.drawable.ic_action_share);
	}
}
