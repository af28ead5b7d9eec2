/*
 * Lists a shop's menu: products grouped under category section headers and numbered within each
 * category. onCreate builds a Shop pointer from the "shopId" extra, fetches it and then reloads
 * the adapter, and getData queries the products of mShop and turns them into section and product
 * items. getView inflates a different layout for headers and products and binds the text fields
 * from getFields. mQuery is kept so a running query can be cancelled in onPause and onStop, and
 * the action-bar button calls the shop.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.model.Shop;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDBaseAdapterHolder;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.List;

@EActivity
public class ProductListActivity extends Activity implements WSDListImplementation, ActionBar.ActionBarAction {
	
	@ViewById(R.id.list)
	ListView 					mList;
	
	WSDBaseAdapter 				mAdapter;
	Bundle 						mBundle;
	/**
	 * Last product query started by getData, held so it can be cancelled when the screen pauses or
	 * stops.
	 */
	ParseQuery<ParseObject>		mQuery;
	Shop 						mShop;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        
        mBundle = getIntent().getExtras();
        
        mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), false);
        
        mList.setAdapter(mAdapter);
    	
		new ActionBar(this, "Menú", true, this);

		//obtiene el comercio y luego recarga el listado de productos
		
		this.mShop = (Shop) Shop.createWithoutData("Shop", mBundle.getString("shopId"));
		this.mShop.fetchInBackground(new GetCallback<Shop>() {

			@Override
			public void done(Shop shop, ParseException err) {
				
				// If the fetch fails the unfetched pointer stays, so products are still queried by
				// the shop's id.
				if (err == null) {
					mShop = shop;
				}
				// The reload comes after the fetch, so the product query uses the shop object as
				// it stands once the fetch has ended.
				mAdapter.reload();
			}
			
		});

    }
    

	@Override
    public void onPause()
    {
        super.onPause();        
        
        if (this.mQuery != null) {
        	this.mQuery.cancel();
        }
    }

	@Override
    public void onStop()
    {
        super.onStop();
        
        if (this.mQuery != null) {
        	this.mQuery.cancel();
        }
    }

	@Override
	public int getItemLayout() {
		return R.layout.list_item_product;
	}

    public int getSectionLayout() {
    	return R.layout.list_item_section;
    }
    
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item, View view) {
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		
		this.mQuery = new ParseQuery<ParseObject>("Product");
		// Matching on the shop pointer compares its objectId, so a fetched or an unfetched Shop
		// gives the same results.
		this.mQuery.whereEqualTo("shop", this.mShop);
        this.mQuery.orderByAscending("productCategory");
        this.mQuery.addAscendingOrder("title");
        this.mQuery.include("productCategory");
        this.mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // Cached results are accepted for up to 1000 * 60 * 10 = 600000 ms, i.e. ten minutes.
        this.mQuery.setMaxCacheAge(1000 * 60 * 10);
        this.mQuery.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> list, ParseException error) {
			
				// On error no items are set, so the list keeps its previous contents.
				if (error == null) {
					String 	 category = "";
					WSDListItem item = null;
					int 	 position = 1;
					List<WSDListItem> items = new ArrayList<WSDListItem>();
					
					// Rows come grouped by category, by title within it, so each header shows once.
					for (ParseObject row: list) {
						if (!category.equals(row.getParseObject("productCategory").get("title"))) {
			            	// The "" + concatenation stores the category title as a String for the
			            	// next equals check.
			            	category = "" + row.getParseObject("productCategory").get("title");
							// Numbering restarts for each category: two pizzas then one drink
							// yield header, 1, 2, header, 1.
							position = 1;
			            	
			            	item = new WSDListItem();
			            	item.put("title", category);
			            	item.setIsSection();
			            	
			            	items.add(item);
						}
						
						item = new WSDListItem();
						item.put("position", position);
						item.put("title", row.getString("title"));
						item.put("subtitle", row.getString("subtitle"));
						item.put("price", row.getString("price"));
						
						items.add(item);
						
						position++;
					}
					
					// Headers and products go into the adapter as one list; isSection tells them
					// apart in getView.
					adapter.setItems(items);
				}
			}
        });
	
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		
		// All four fields are text, so in getView only the setTextView branch is taken for these
		// mappings.
		fields.add(
			new WSDListField ("position", 
					R.id.txtPosition,
					WSDListField.TYPE.TEXT
			)
		);
		fields.add(
			new WSDListField ("title", 
					R.id.txtTitle,
					WSDListField.TYPE.TEXT
			)
		);
		fields.add(
			new WSDListField ("subtitle", 
					R.id.txtSubtitle,
					WSDListField.TYPE.TEXT
			)
		);
		
		fields.add(
			new WSDListField ("price", 
					R.id.txtPrice,
					WSDListField.TYPE.TEXT
			)
		);
		
		return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			WSDListItem item) {
	    View view;
	    
	    //get the view
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is not reused; a new view is inflated for every row, so a header view is
		// never recycled as a product row or the reverse.
		if (item.isSection()) {
		    view = inflater.inflate(getSectionLayout(), null);
			
		} else {
		    view = inflater.inflate(getItemLayout(), null);			
		}
		
	    //create a new "Holding Pattern" for this view
	    WSDBaseAdapterHolder holder = new WSDBaseAdapterHolder();
	    
	    // Each field is bound by type through the holder, and setData then copies the item's
	    // values into the bound views.
	    for (WSDListField field: getFields()) {
	    	if (field.getType() == WSDListField.TYPE.IMAGE) {
		    	holder.setImageView (
		    			field.getKey(),
		    			(ImageView)view.findViewById(field.getValue()),
		    			field.getPlaceHolder()
		    	);
		    } else if (field.getType() == WSDListField.TYPE.RATING) {
		    	holder.setRatingBar (field.getKey(), (RatingBar)view.findViewById(field.getValue()));
		    } else if (field.getType() == WSDListField.TYPE.TEXT) {
		    	holder.setTextView (field.getKey(), (TextView)view.findViewById(field.getValue()));
		    }
	    }
	    
	    holder.setData(item);
	    
	    return view;
	}

	@Override
	public Drawable getDrawable() {
		return this.getResources().getDrawable(R.drawable.ic_action_call);
	}

	@Override
	public void onClick() {
		// The call action is handed to the Shop model with this activity as its context.
		this.mShop.call(this);
	}

}
