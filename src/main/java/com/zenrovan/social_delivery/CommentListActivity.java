/*
 * Lists comments in one of two modes chosen by the intent extras: the comments on a shop when
 * "collectionId" is set, or the comments written by one user when "userId" is set. In shop mode
 * getData chains two queries, first the comments by the user's friends and then those by everyone
 * else, and publishes both sections at once; getView inflates those rows itself so section headers
 * and long presses can be handled. In user mode each row shows the commented shop and the action
 * bar has no add button. Tapping a row opens the other side of the comment: a profile in shop
 * mode, a shop in user mode. mItems is shared across the chained callbacks and rebuilt at the
 * start of each getData call.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.helper.AuthorListItem;
import com.zenrovan.social_delivery.model.Friend;
import com.zenrovan.social_delivery.model.User;
import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDBaseAdapterHolder;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDate;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends Activity implements WSDListImplementation, ActionBar.ActionBarAction
{
    private ParseObject mShop;
    /**
     * Rows collected across the asynchronous callbacks of one getData run; they reach the adapter
     * only when the last query of that run finishes.
     */
    private List<WSDListItem> mItems;
    private WSDBaseAdapter mAdapter;
    private PullToRefreshListView mList;
    /**
     * True only when the userId extra equals the logged-in user's object id; it decides whether
     * long presses are consumed.
     */
    private boolean mOwner = false;
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_pull_to_refresh_full);

        // Each mode check below reads this bundle, so the screen expects the intent to carry
        // extras.
        mBundle = getIntent().getExtras();
        // Set before the adapter, whose first load reads it.
        mShop = ParseObject.createWithoutData("Shop", mBundle.getString("collectionId"));

        mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), true);
        mList = (PullToRefreshListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);

        if (mBundle.getString("userId") != null)
        {
            new ActionBar(this, mBundle.getString("title"), true);
            // Determina si el dueño del comentario es el usuario logueado.
            mOwner = mBundle.getString("userId").equals(ParseUser.getCurrentUser().getObjectId());
        }
        else
        {
            // Passing this as the ActionBarAction adds the comment button, so only shop mode
            // offers writing a new comment.
            new ActionBar(this, "Comentarios", true, this);
        }
    }

    // -------------------------------------------------------------------------------

    private void errorHandler(Exception exception)
    {
        Crashlytics.logException(exception);

        // If either view is missing from the layout, findViewById returns null and the resulting
        // exception is ignored here, so error reporting never crashes the screen.
        try
        {
            findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
            findViewById(R.id.progressbar).setVisibility(View.GONE);
        }
        catch (Exception unreachableException)
        {
            // No se pudo cargar el layout...
        }
    }

    /** @override {@link WSDListImplementation#getItemLayout()} */
    public int getItemLayout()
    {
        return R.layout.list_item_comment;
    }

    /**
     * Not part of the adapter contract; getView uses it for rows marked as sections.
     */
    public int getSectionLayout()
    {
        return R.layout.list_item_section;
    }

    /** @override {@link WSDListImplementation#getContext()} */
    public Context getContext()
    {
        return this;
    }

    /** @override {@link WSDListImplementation#onClick(WSDListItem, View)} */
    public void onClick(WSDListItem item, View view)
    {
        Intent myIntent = null;
        Bundle bundle = new Bundle();

        // Ver Perfil del usuario.
        if (mBundle.getString("collectionId") != null)
        {
            myIntent = new Intent(this, ProfileActivity_.class);
            // In shop mode targetId holds the comment author's user id, so the tap opens that
            // user's profile.
            bundle.putString("userId", item.get("targetId").toString());
        }
        else if (mBundle.getString("userId") != null)
        {
            // In user mode targetId holds the shop's id instead.
            bundle.putString("shopId", item.get("targetId").toString());
            myIntent = new Intent(this, ShopActivity_.class);
        }

        if (myIntent != null)
        {
            myIntent.putExtras(bundle);
            startActivity(myIntent);
        }
    }

    /**
     * Appends a section header row and then one row per comment to items, and returns that same
     * list so callers can add sections in order. The header has an empty id and only a "name"
     * value, which getView renders with the section layout. Each comment row's name joins the
     * author's first and last names with one space, and its targetId is the author's id for
     * onClick.
     */
    private List<WSDListItem> formatListForUsers(String section, List<WSDListItem> items, List<ParseObject> comments)
    {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("name", section);
        WSDListItem item = new WSDListItem(this, "", data);
        item.setIsSection();
        items.add(item);
        for (ParseObject row : comments)
            {
            item = new AuthorListItem(this, row);
            item.put("name",
                    row.getParseObject("author").getString("firstName") + " " + row.getParseObject("author").getString("lastName"));
            // humanize turns the creation timestamp into the readable date bound to txtDate.
            item.put("date", WSDDate.humanize(row.getCreatedAt()));
            item.put("targetId", row.getParseObject("author").getObjectId());
            items.add(item);
        }

        return items;
    }

    /** @override {@link WSDListImplementation#getData(WSDBaseAdapter)} */
    public void getData(final WSDBaseAdapter adapter)
    {
        // Inicializar comienzo para poder insertar al final del for.
        mItems = new ArrayList<WSDListItem>();

        // Lista de comentarios de amigos del shop.
        if (mBundle.getString("collectionId") != null)
        {
            // The friends query supplies the first section, and its callback starts the second
            // query, so the two run one after the other rather than in parallel.
            Friend.getShopComments(mShop, new FindCallback<ParseObject>()
            {
                @Override
                public void done(List<ParseObject> comments, ParseException exception)
                {
                    // If the friends query fails, the second query never starts and the adapter
                    // keeps its previous rows.
                    if (exception != null)
                    {
                        errorHandler(exception);
                    }
                    else
                    {
                        // The friends section is added only when it has comments; an empty result
                        // adds no header.
                        if (comments.size() > 0)
                        {
                            mItems = formatListForUsers("De mis amigos", mItems, comments);
                        }

                        // Sección comentarios de todos.
                        Friend.getNoFriendsShopComments(mShop, new FindCallback<ParseObject>()
                        {
                            @Override
                            public void done(List<ParseObject> comments, ParseException exception)
                            {
                                try
                                {
                                    if (exception != null)
                                    {
                                        errorHandler(exception);
                                    }
                                    else
                                    {
                                        if (comments.size() > 0)
                                        {
                                            mItems = formatListForUsers("De todos", mItems, comments);
                                        }
                                        // setItems runs only here, after both queries, so the
                                        // friends section always comes before the everyone
                                        // section; when both are empty the adapter gets an empty
                                        // list.
                                        adapter.setItems(mItems);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Exceptions thrown while building rows take the same error
                                    // path as failed queries.
                                    errorHandler(e);
                                }
                            }
                        });
                    }
                }
            });

        }
        else if (mBundle.getString("userId") != null)
        {
            User user = new User();
            user.setObjectId(mBundle.getString("userId"));
            user.getComments(new FindCallback<ParseObject>()
            {
                @Override
                public void done(List<ParseObject> comments, ParseException exception)
                {
                    if (exception == null)
                    {
                        for (ParseObject row : comments)
                            {
                            WSDListItem item = new AuthorListItem(CommentListActivity.this, row);
                            // Storing the shop under "author" makes the image field keyed "author"
                            // in getFields draw from the shop instead of from the comment's
                            // author.
                            item.put("author", row.getParseObject("shop"));
                            item.put("name", row.getParseObject("shop").getString("name"));
                            item.put("targetId", row.getParseObject("shop").getObjectId());
                            item.put("date", WSDDate.humanize(row.getCreatedAt()));
                            // These rows have no section headers.
                            mItems.add(item);
                        }
                        // Also reached with an empty result, which gives the adapter an empty
                        // list.
                        adapter.setItems(mItems);
                    }
                    else
                    {
                        Crashlytics.logException(exception);
                        findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /** @override {@link WSDListImplementation#getFields()} */
    public List<WSDListField> getFields()
    {
        List<WSDListField> fields = new ArrayList<WSDListField>();
        // The launcher drawable is handed to setImageView as this field's placeholder.
        fields.add(new WSDListField("author", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher)));
        fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
        fields.add(new WSDListField("date", R.id.txtDate, WSDListField.TYPE.TEXT));
        fields.add(new WSDListField("comment", R.id.txtSubtitle, WSDListField.TYPE.TEXT));
        fields.add(new WSDListField("rating", R.id.ratingbar, WSDListField.TYPE.RATING));
        return fields;
    }

    /** @override {@link WSDListImplementation#getView(int, View, ViewGroup, WSDListItem)} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, final WSDListItem item)
    {
        View view = null;

        // Solo los comentarios de un shop usan una vista propia.
        if (mBundle.getString("collectionId") != null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Section rows get the header layout without listeners, so headers ignore taps and
            // long presses.
            if (item.isSection())
            {
                view = inflater.inflate(getSectionLayout(), null);
            }
            else
            {
                // Se infla el layout del item
                view = inflater.inflate(getItemLayout(), null);
                view.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        CommentListActivity.this.onClick(item, view);
                    }
                });
                // Listener para el long press
                view.setOnLongClickListener(new View.OnLongClickListener()
                {
                    public boolean onLongClick(View view)
                    {
                        // Returning true when mOwner is set consumes the long press; false leaves
                        // it unhandled.
                        return CommentListActivity.this.onLongClick(view, item);
                    }
                });
            }

            // Se vinculan los campos con la vista y se cargan los datos
            WSDBaseAdapterHolder holder = new WSDBaseAdapterHolder();
            for (WSDListField field : getFields())
            {
                if (field.getType() == WSDListField.TYPE.IMAGE)

                {
                    holder.setImageView(field.getKey(), (ImageView) view.findViewById(field.getValue()), field.getPlaceHolder());
                }
                else if (field.getType() == WSDListField.TYPE.RATING)
                {
                    holder.setRatingBar(field.getKey(), (RatingBar) view.findViewById(field.getValue()));
                }
                else if (field.getType() == WSDListField.TYPE.TEXT)
                {
                    holder.setTextView(field.getKey(), (TextView) view.findViewById(field.getValue()));
                }
            }
            // setData fills every bound view from the item's values by key.
            holder.setData(item);
        }

        return view;
    }

    private boolean onLongClick(View view, final WSDListItem item)
    {
        // El long press se consume solo si el usuario es el dueño
        return mOwner;
    }

    // ----------------------------------------------------------------
    // ActionBarAction
    // ----------------------------------------------------------------

    /** @override {@link ActionBar.ActionBarAction#getDrawable()} */
    public Drawable getDrawable()
    {
        // The icon of the action-bar button that opens the new-comment screen.
        return getResources().getDrawable(R.drawable.ic_action_comment);
    }

    /** @override {@link ActionBar.ActionBarAction#onClick()} */
    public void onClick()
    {
        Intent myIntent = new Intent(this, ShopNewCommentActivity.class);
        // Passes on the shop extras; ShopNewCommentActivity reads the shop as "shopId".
        myIntent.putExtras(mBundle);
        myIntent.putExtra("shopId", mBundle.getString("collectionId"));
        startActivity(myIntent);
    }
}
