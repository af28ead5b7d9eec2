/*
 * Shows a Google map centred on the latitude and longitude passed in the intent extras, with one
 * marker there. An action bar button calls the phone number or numbers passed as extras.
 */
package com.zenrovan.social_delivery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zenrovan.social_delivery.base.ActionBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalnomex.android.utils.WSDCall;

public class ShopMapActivity extends FragmentActivity implements ActionBar.ActionBarAction{
	private Bundle mBundle;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBundle = super.getIntent().getExtras();
        this.setContentView(R.layout.activity_map);
		
        // A missing coordinate extra reads as 0.0.
        LatLng myLocation = new LatLng(mBundle.getDouble("latitude"), mBundle.getDouble("longitude"));
        GoogleMap map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Zoom level 15 centres the view closely on the single marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation,15));
        map.getUiSettings().setZoomControlsEnabled(false);
        map.addMarker(new MarkerOptions()
				  .position(myLocation)
				  .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
        
        // This activity is passed as the ActionBarAction, so onClick and getDrawable supply the
        // button's action and icon.
        new ActionBar(this,getString(R.string.coverage),true,this);
	}

	@Override
	public void onClick() {
		// One number is called directly, several go to the array variant, and no "phone" extra
		// does nothing.
		if(mBundle.getStringArray("phone") != null){
			if(mBundle.getStringArray("phone").length == 1){
				WSDCall.call(this, mBundle.getStringArray("phone")[0]);
			}else{
				WSDCall.call(this, mBundle.getStringArray("phone"));
			}
		}
	}

	@Override
	public Drawable getDrawable() {
		return this.getResources().getDrawable(R.drawable.ic_action_call);
	}
}
