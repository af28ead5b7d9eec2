/*
 * Lets a user publish an order post for a shop, made of a comment, a photo, or both, and then
 * share it. A photo comes from the camera or the gallery through onActivityResult, which resizes
 * and rotates it into mBitmap and the thumbnail. Saving is a chain of background callbacks: save
 * uploads the JPEG, savePhoto creates the Photo row, saveActivity creates the Activity row linked
 * to it, then publishOnFacebook and publishOnTwitter share the post and onPublishComplete leaves
 * the screen. mPhoto and mActivity carry each step's result to the next, mParams is built in
 * publishOnFacebook before publishOnTwitter reads it, and a failed save stops the chain with an
 * alert.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.helper.Image;
import com.zenrovan.social_delivery.helper.SD;
import com.zenrovan.social_delivery.helper.Share;
import com.zenrovan.social_delivery.model.Photo;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zalnomex.android.utils.WSDDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShopNewOrderActivity extends Activity implements ActionBar.ActionBarAction, View.OnClickListener {

    /**
     * Request codes that onActivityResult compares to tell the camera, gallery and photo viewer
     * results apart.
     */
    private static final int GALLERY_PIC_REQUEST = 10;
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int PHOTO_VIEWER_REQUEST = 11;

    private ImageButton mBtnFacebook;
    private ImageButton mBtnTwitter;
    private ImageButton mBtnPhoto;
    private Button mBtnSave;

    /**
     * Both share targets start on; onClick(View) flips these flags and keeps each button's
     * selected state equal to its flag.
     */
    private boolean shareOnFacebook = true;
    private boolean shareOnTwitter = true;

    private ImageView mImageView;
    private Bitmap mBitmap;
    private TextView mTextView;
    private String imageFilePath;
    private Bundle mBundle;
    private Bundle mParams;
    private ProgressDialog mProgressDialog;
    /**
     * Content uri that startCamera creates for the camera to write into; it is saved in
     * onSaveInstanceState so it survives the activity being recreated while the camera app is in
     * front.
     */
    private Uri tmp_uri = null;
    /**
     * Set only after the Activity row saves; its object id builds the share link in
     * publishOnFacebook.
     */
    private ParseObject mActivity;
    /**
     * Set only after the Photo row saves; while null the post has no photo, which decides the
     * relation, the share image and the exit path.
     */
    private ParseObject mPhoto;

    /**
     * Set in startCamera and used, as a decimal string, for the title of the inserted media row.
     */
    private Long captureTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_new_order);

        new ActionBar(this,getString(R.string.publish_order),true, this);

        mImageView = (ImageView) findViewById(R.id.imgThumbnail);
        mTextView = (TextView) findViewById(R.id.txtComment);
        mBtnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
        mBtnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
        mBtnPhoto = (ImageButton) findViewById(R.id.btnPhoto);
        mBtnSave = (Button) findViewById(R.id.btnSave);

        mBtnFacebook.setSelected(shareOnFacebook);
        mBtnTwitter.setSelected(shareOnTwitter);

        mBtnFacebook.setOnClickListener(this);
        mBtnTwitter.setOnClickListener(this);
        mBtnPhoto.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

        // A missing extras bundle is replaced by an empty one, so later reads need no null check;
        // a missing key then yields null for getString and false for getBoolean.
        mBundle = getIntent().getExtras();
        if(mBundle == null){
            mBundle = new Bundle();
        }
        // When the caller asks for a photo, the source picker opens at once instead of waiting for
        // the photo button; a recreated screen keeps the camera's uri and opens no picker again.
        if(savedInstanceState != null){
            tmp_uri = savedInstanceState.getParcelable("tmp_uri");
        }else if(mBundle.getBoolean("photo")){
            loadCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tmp_uri", tmp_uri);
    }

    /**
     * Shows a two-row chooser; tapping row 1 opens the gallery and any other row, so row 0, opens
     * the camera. The dialog is dismissed before either intent starts.
     */
    private void loadCamera(){
        final String[] items 				= {"C\u00e1mara","Librer\u00eda"};
        ListAdapter adapter 				= new ArrayAdapter<String>(ShopNewOrderActivity.this, android.R.layout.simple_list_item_1, items){
            public View getView(int position, View convertView, ViewGroup parent){
                ViewHolder holder;
                LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null convertView means a new row is inflated and its TextView cached in a
                // ViewHolder tag; a recycled row reuses that holder instead of searching again.
                if(convertView==null){
                    convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(items[position]);
                return convertView;
            }

            class ViewHolder {
                TextView title;
            }
        };
        AlertDialog.Builder builder 		= new AlertDialog.Builder(this);
        builder.setTitle("Subir foto desde");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                switch(item){
                    case 1:
                        startGallery();
                        break;
                    default:
                        startCamera();
                }
            }
        } );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Inserts an empty external media row and passes its uri as EXTRA_OUTPUT, so the camera writes
     * the full-size picture there; tmp_uri keeps it for when the camera returns no uri.
     */
    private void startCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureTime = System.currentTimeMillis();
        String captureTitle = "" + captureTime;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, captureTitle);
        tmp_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmp_uri);
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }

    private void startGallery(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_PIC_REQUEST);
    }

    /**
     * Any result other than RESULT_OK leaves pictureUri null, so a cancelled pick keeps the
     * current thumbnail and bitmap. A uri is resolved to a file path, and the picture is shown
     * only if that file exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri pictureUri = null;
        // Checked before resultCode, so returning from the photo viewer closes this screen
        // whatever the viewer's result.
        if(requestCode == PHOTO_VIEWER_REQUEST){
            onBackPressed();
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_PIC_REQUEST) {
                // When the camera wrote to EXTRA_OUTPUT it may return a null intent or one with no
                // uri. In that case the uri inserted in startCamera is used.
                if(data!=null && data.getData()!=null){
                    pictureUri = data.getData();
                }else{
                    pictureUri = tmp_uri;
                }
            }else if (requestCode == GALLERY_PIC_REQUEST) {
                pictureUri = data.getData();
            }
        }

        if(pictureUri != null){
            imageFilePath = Image.getPath(ShopNewOrderActivity.this, pictureUri);

            if(Image.exists(imageFilePath)){
                // The thumbnail width is a dimension in pixels; the image is scaled to that width,
                // then turned by the rotation read from the file so it shows upright. mBitmap is
                // also what save uploads, so the uploaded photo is this scaled copy, not the
                // original file.
                int width = (int) getResources().getDimension(R.dimen.thumbnail_screen_width);
                int rotation = (int)Image.getRotation(imageFilePath);
                mImageView.setVisibility(ImageView.VISIBLE);
                mBitmap = Image.resize(imageFilePath, width);
                mBitmap = Image.rotate(mBitmap, rotation);
                mImageView.setAdjustViewBounds(true);
                mImageView.setImageBitmap(mBitmap);
            }
        }

    }

    /**
     * True only when the string brand/product/device matches a listed entry exactly; for example
     * BRAND "generic", PRODUCT "sdk" and DEVICE "generic" give "generic/sdk/generic", which
     * matches.
     */
    public boolean hasImageCaptureBug() {
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("samsung/GT-I9100/GT-I9100");
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");
        return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);
    }

    /**
     * A post needs a comment or a bitmap; otherwise an alert is shown and nothing is saved. The
     * progress dialog stays open until saveActivity succeeds or any step fails.
     */
    private void save(){

        // Only an exactly empty comment counts as missing, so a comment of spaces alone passes
        // this check.
        if(!mTextView.getText().toString().equals("") || mBitmap!=null){
            mProgressDialog = WSDDialog.showProgressDialog(this,"","Guardando...");
        }else{
            String message = "Debe escribir un comentario o elegir una foto antes de publicar su pedido";
            WSDDialog.showAlert(ShopNewOrderActivity.this, "Aviso", message, null, "Aceptar", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }

        if(mBitmap==null){
            saveActivity();
        }else{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 70 of 100, held in memory and wrapped as "photo.jpg"; the file must
            // finish saving before savePhoto can point a Photo row at it.
            mBitmap.compress(Bitmap.CompressFormat.JPEG,70,stream);
            final ParseFile file = new ParseFile("photo.jpg",stream.toByteArray());
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e!=null){
                        Crashlytics.logException(e);
                        if(mProgressDialog!=null)mProgressDialog.dismiss();
                        String message = "Ocurrio un error. No se ha podido publicar su pedido";
                        WSDDialog.showAlert(ShopNewOrderActivity.this, "Aviso", message, null, "Aceptar", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }else{
                        savePhoto(file);
                    }
                }
            });
        }
    }

    /**
     * Creates a public Photo by the current user, pointing at the shop whose id came in the extras
     * without fetching that shop. mPhoto is set only on success and before saveActivity, so the
     * new row can be added to the photos relation.
     */
    public void savePhoto(ParseFile file){
        final Photo photo = new Photo();
        photo.put("isPublic", true);
        photo.put("author", ParseUser.getCurrentUser());
        photo.put("shop", ParseObject.createWithoutData("Shop", mBundle.getString("shopId")));
        photo.setPhoto(file);
        photo.setSource("Android");
        photo.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e!=null){
                    Crashlytics.logException(e);
                    if(mProgressDialog!=null)mProgressDialog.dismiss();
                    String message = "Ocurrio un error. No se ha podido publicar su pedido";
                    WSDDialog.showAlert(ShopNewOrderActivity.this, "Aviso", message, null, "Aceptar", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }else{
                    mPhoto = photo;
                    saveActivity();
                }
            }
        });
    }

    /**
     * Saves the post with the comment text, which may be empty when only a photo was chosen, and
     * adds mPhoto to the photos relation when present. The progress dialog is dismissed on success
     * before sharing starts, so it doesn't cover the share dialogs.
     */
    public void saveActivity(){
        final ParseObject activity = ParseObject.create("Activity");
        activity.put("author", ParseUser.getCurrentUser());
        activity.put("shop", ParseObject.createWithoutData("Shop", mBundle.getString("shopId")));
        activity.put("isEmpty", false);
        activity.put("description", mTextView.getText().toString());
        if(mPhoto!=null)activity.getRelation("photos").add(mPhoto);
        activity.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e!=null){
                    Crashlytics.logException(e);
                    if(mProgressDialog!=null)mProgressDialog.dismiss();
                    String message = "Ocurrio un error. No se ha podido publicar su pedido";
                    WSDDialog.showAlert(ShopNewOrderActivity.this, "Aviso", message, null, "Aceptar", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }else{
                    if(mProgressDialog!=null)mProgressDialog.dismiss();
                    mActivity = activity;
                    publishOnFacebook();
                }
            }
        });
    }

    public void publishOnFacebook(){
        String imgUrl;
        // The share image is chosen in order: the uploaded photo's url when there is a photo, else
        // the shop icon from the extras, else SD.getIconUrl.
        if(mBundle.getString("shopIconUrl") == null){
            imgUrl = SD.getIconUrl();
        }else{
            imgUrl = mBundle.getString("shopIconUrl");
        }

        if(mPhoto!=null){
            imgUrl = mPhoto.getParseFile("photo").getUrl();
        }

        // An empty comment becomes a null message rather than an empty one.
        String message = mTextView.getText().toString().equals("")?null:mTextView.getText().toString();
        mParams = Share.createParams("Pedido hecho en "+mBundle.getString("shopName"),
                null, message, SD.getActivityUrlWithId(mActivity.getObjectId()), imgUrl);

        if(shareOnFacebook){
            // The Twitter step runs from the dialog's completion callback whether or not an error
            // came back, so both shares run one after the other.
            Share.viaFacebook(ShopNewOrderActivity.this, mParams, new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle bundle, FacebookException error) {
                    publishOnTwitter();
                }
            });
        }else{
            publishOnTwitter();
        }
    }

    /**
     * Share.viaTwitter is called and onPublishComplete follows at once, without waiting on any
     * callback.
     */
    public void publishOnTwitter(){
        if(shareOnTwitter){
            Share.viaTwitter(ShopNewOrderActivity.this, mParams);
            onPublishComplete();
        }else{
            onPublishComplete();
        }
    }

    public void onPublishComplete(){
        // With no photo the screen simply closes. With one, the new photo is opened marked as new,
        // so its owner can set its visibility, and RESULT_FIRST_USER is returned before finishing.
        if(mPhoto==null){
            onBackPressed();
        }else{
            Bundle extras = new Bundle();
            extras.putString("photoId",mPhoto.getObjectId());
            extras.putBoolean("isNew",true);
            Intent viewPhotoIntent = new Intent(this,PhotoActivity.class);
            viewPhotoIntent.putExtras(extras);
            startActivity(viewPhotoIntent);
            // The result is set before finish so the caller receives RESULT_FIRST_USER; the path
            // without a photo sets no result of its own.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    @Override
    public Drawable getDrawable() {
        return getResources().getDrawable(R.drawable.ic_action_share);
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btnFacebook:
                shareOnFacebook = shareOnFacebook?false:true;
                mBtnFacebook.setSelected(shareOnFacebook);
                break;
            case R.id.btnTwitter:
                shareOnTwitter = shareOnTwitter?false:true;
                mBtnTwitter.setSelected(shareOnTwitter);
                break;
            case R.id.btnPhoto:
                loadCamera();
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }
}
