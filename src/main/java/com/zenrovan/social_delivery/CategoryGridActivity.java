/*
 * Shows the category grid of the delivery tab and sends a tapped category either straight to its
 * shop list or to a subcategory list. A Reachability check started in onCreate, and again from the
 * retry button, is answered through isReachable, which reloads the adapter, or isUnreachable,
 * which swaps the grid for an error panel. The adapter asks getData for rows, and the running
 * Category query is kept in mQuery so onPause can cancel it. When a category has a single
 * subcategory, onClick hides the grid behind the progress bar while it fetches that subcategory,
 * and onResume undoes this when the user returns.
 */
package com.zenrovan.social_delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenrovan.social_delivery.base.TabBarBaseActivity;
import com.zenrovan.social_delivery.helper.WSDParseObjectListItem;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.net.Reachability;
import com.zalnomex.android.net.ReachabilityResponse;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridActivity extends TabBarBaseActivity implements WSDListImplementation, ReachabilityResponse, View.OnClickListener
{
    /**
     * Latest Category query, kept only so onPause can cancel a fetch that is still running.
     */
    private ParseQuery<ParseObject> mQuery;
    private WSDBaseAdapter mAdapter;
    private View mProgressBar;
    private GridView mList;

    /** @override {@link TabBarBaseActivity#onCreate()} */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Tags crash reports with the logged-in user's object id, so this screen expects a current
        // Parse user.
        Crashlytics.setUserIdentifier(ParseUser.getCurrentUser().getObjectId());
        setContentView(R.layout.activity_tabbar_grid);
        init(this, R.id.tabbar_btn_delivery);

        mProgressBar = findViewById(R.id.progressbar);
        mAdapter = new WSDBaseAdapter(this, mProgressBar, true);
        mList = (GridView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);

        // Loading is not started directly; the reachability result decides whether the adapter
        // reloads or the error panel is shown.
        new Reachability(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mQuery != null)
        {
            try
            {
                // Cancelling keeps results from reaching a paused activity; a failure here is only
                // logged, so onPause always completes.
                mQuery.cancel();
            }
            catch (Exception canceledException)
            {
                Crashlytics.logException(canceledException);
            }
        }
    }

    public void onResume()
    {
        super.onResume();

        // Reverses the state set in onClick's single-subcategory path, which hides the grid and
        // shows the progress bar before leaving for the shop list; without this the user would
        // come back to a spinner.
        if (mList != null)
        {
            mList.setVisibility(View.VISIBLE);
        }
        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // -------------------------------------------------------------------------------

    /** @override {@link ReachabilityResponse#isReachable()} */
    public void isReachable()
    {
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.unreachable).setVisibility(View.GONE);
        // Reloads the adapter so the grid is filled again once the network is back.
        mAdapter.reload();
    }

    /** @override {@link ReachabilityResponse#isUnreachable()} */
    public void isUnreachable()
    {
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
        // The retry button is wired only once the panel is shown; its onClick runs a new
        // reachability check.
        findViewById(R.id.btnUnreachable).setOnClickListener(this);
    }

    /** @override {@link View.OnClickListener#onClick(View)} */
    public void onClick(View view)
    {
        new Reachability(this);
    }

    // -------------------------------------------------------------------------------

    /** @override {@link WSDListImplementation#onClick(WSDListItem, View)} */
    public void onClick(WSDListItem item, View view)
    {
        final Bundle bundle = new Bundle();
        bundle.putString("title", item.get("name").toString());

        // Si el item contiene 1 elemento solamente.
        if (Integer.parseInt("" + item.get("items")) == 1)
        {
            mList.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("SubCategory");
            query.whereEqualTo("category", ParseObject.createWithoutData("Category", item.mId));
            // With CACHE_ELSE_NETWORK a cached result is used when one exists, so revisiting a
            // category avoids a network round trip.
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
            query.getFirstInBackground(new GetCallback<ParseObject>()
            {
                @Override
                public void done(ParseObject subCategory, ParseException e)
                {
                    if (e != null)
                    {
                        Crashlytics.logException(e);
                        // A failed lookup is handled like lost connectivity and replaces the grid
                        // with the retry panel.
                        isUnreachable();
                        return;
                    }
                    bundle.putString("subCategoryId", subCategory.getObjectId());
                    // The bundle already holds the category name as "title"; the subcategory id
                    // and a false nearMe flag are added for the shop list.
                    bundle.putBoolean("nearMe", false);
                    Intent myIntent = new Intent(CategoryGridActivity.this, ShopListActivity_.class);
                    // Sin animación de transición
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    myIntent.putExtras(bundle);
                    CategoryGridActivity.this.startActivity(myIntent);
                }
            });
        }
        else
        {
            bundle.putString("categoryId", item.mId);
            // SubCategoryList
            Intent myIntent = new Intent(this, SubCategoryListActivity.class);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
        }
    }

    /** @override {@link WSDListImplementation#getItemLayout()} */
    public int getItemLayout()
    {
        return R.layout.grid_item;
    }

    /** @override {@link WSDListImplementation#getContext()} */
    public Context getContext()
    {
        return this;
    }

    /** @override {@link WSDListImplementation#getData(WSDBaseAdapter)} */
    public void getData(final WSDBaseAdapter adapter)
    {
        mQuery = new ParseQuery<ParseObject>("Category");
        mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // Empty categories are left out here, so every tapped item has a count of at least 1 and
        // onClick only has to split one from many.
        mQuery.whereGreaterThan("items", 0);
        mQuery.orderByAscending("order");
        mQuery.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> objects, ParseException e)
            {
                try
                {
                    if (e != null)
                    {
                        Crashlytics.logException(e);
                        isUnreachable();
                    }
                    else
                    {
                        // Errors raised during conversion or setItems are logged by the outer
                        // catch, and the grid stays as it was.
                        List<WSDListItem> items = WSDParseObjectListItem.convert(getContext(), objects);
                        adapter.setItems(items);
                    }
                }
                catch (Exception showException)
                {
                    Crashlytics.logException(showException);
                }
            }
        });
    }

    /** @override {@link WSDListImplementation#getFields()} */
    public List<WSDListField> getFields()
    {
        List<WSDListField> fields = new ArrayList<WSDListField>();
        fields.add(new WSDListField("icon", R.id.imgThumbnail, WSDListField.TYPE.IMAGE));
        return fields;
    }

    /** @override {@link WSDListImplementation#getView(int, View, ViewGroup, WSDListItem)} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, final WSDListItem item)
    {
        return null;
    }
}
