package com.zenrovan.social_delivery;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.base.TabBarBaseFragmentActivity;
import com.zenrovan.social_delivery.fragment.FavoriteListFragment;

/**
 * Hosts the favorites list fragment in one of two ways. It is the logged-in user's tab when there
 * is no "userId" extra, and a plain screen with a back action bar for another user's favorites
 * when there is one. The extras are passed on as the fragment's arguments.
 */
public class FavoriteListActivity extends TabBarBaseFragmentActivity
{
    /** @override {@link TabBarBaseFragmentActivity#onCreate()} */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            // An empty bundle keeps the getString calls below working and gives the fragment
            // non-null arguments.
            extras = new Bundle();
        }
        // Usuario logueado
        if (extras.getString("userId") == null)
        {
            setContentView(R.layout.activity_tabbar_fragment);
            init(this, R.id.tabbar_btn_favorites);
        }
        // userId provisto
        else
        {
            setContentView(R.layout.activity_fragment);
            new ActionBar(this, extras.getString("title"), true);
        }

        // A recreated screen keeps the fragment that the system restores.
        if (bundle != null)
        {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FavoriteListFragment fragment = new FavoriteListFragment();
        fragment.setArguments(extras);
        // Both layouts must provide R.id.content, since the fragment is added there whichever
        // branch ran.
        ft.add(R.id.content, fragment);
        ft.commit();
    }
}
