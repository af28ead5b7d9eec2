/*
 * Shows a fixed contact list and turns a tap into a call, an email or a web or app intent.
 * WSDBaseAdapter gets its rows from getData, lays each one out with getItemLayout, binds the keys
 * listed by getFields, and reports taps to onClick, which picks an intent by the item id. The maps
 * built in getData carry the "action" and optional "action-app" values that onClick reads, so the
 * keys in those two methods must agree.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.crashlytics.android.Crashlytics;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutUsActivity extends Activity implements WSDListImplementation
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aboutus);

        // Lista de items
        WSDBaseAdapter adapter = new WSDBaseAdapter(this, null, true);
        ListView myList = (ListView) findViewById(R.id.list);
        myList.setAdapter(adapter);

        // Action bar
        new ActionBar(this, getString(R.string.about_us), true);
    }

    // -------------------------------------------------------------------------------

    /** @override {@link WSDListImplementation#getItemLayout()} */
    public int getItemLayout()
    {
        return R.layout.list_item_about_us;
    }

    /** @override {@link WSDListImplementation#getContext()} */
    public Context getContext()
    {
        return this;
    }

    /** @override {@link WSDListImplementation#onClick(WSDListItem, View)} */
    public void onClick(WSDListItem item, View view)
    {
        // Stays null when no branch matches or the email URL cannot be built, and then nothing is
        // started.
        Intent myIntent = null;

        if (item.mId.equals("call"))
        {
            // ACTION_CALL places the call without a dialer confirmation and needs the CALL_PHONE
            // permission; the "tel:" URI comes straight from the item's action value.
            myIntent = new Intent(Intent.ACTION_CALL);
            myIntent.setData(Uri.parse(item.get("action").toString()));
        }
        else if (item.mId.equals("mail"))
        {
            try
            {
                // The subject is percent-encoded so spaces and accented characters survive in the
                // mailto query; encode with a named charset declares UnsupportedEncodingException,
                // which is why the try is needed.
                String url = "mailto:info@company.example?subject=" + URLEncoder.encode("Contacto desde Social Delivery para Android", "UTF-8");
                myIntent = new Intent(Intent.ACTION_SENDTO);
                myIntent.setData(Uri.parse(url));
            }
            catch (UnsupportedEncodingException e)
            {
                Crashlytics.logException(e);
            }
        }
        else if (item.mId.equals("url"))
        {
            myIntent = new Intent(Intent.ACTION_VIEW);

            // Only items with an "action-app" deep link try the installed app first; the others go
            // straight to the web URL below.
            if (item.get("action-app") != null)
            {
                try
                {
                    // getPackageInfo throws when the package is not installed, so reaching the
                    // next line means the app is present and its deep-link URI can be used.
                    getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    myIntent.setData(Uri.parse(item.get("action-app").toString()));
                }
                catch (Exception appNotInstalledException)
                {
                    Crashlytics.logException(appNotInstalledException);
                }
            }
            // Covers both the no-deep-link case and the not-installed case: when the app is
            // missing, data is still null here and the item's web URL is used instead.
            if (myIntent.getData() == null)
            {
                myIntent.setData(Uri.parse(item.get("action").toString()));
            }
        }

        if (myIntent != null)
        {
            startActivity(myIntent);
        }
    }

    /** @override {@link WSDListImplementation#getData(WSDBaseAdapter)} */
    public void getData(WSDBaseAdapter adapter)
    {
        List<WSDListItem> items = new ArrayList<WSDListItem>();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("title", "+000 00 0000000");
        data.put("action", "tel:+000000000000");
        data.put("icon", getResources().getDrawable(R.drawable.icon_about_call));
        // The id given here is what onClick dispatches on; the three link rows share the id "url"
        // and differ only in their data.
        items.add(new WSDListItem(getContext(), "call", data));

        data = new HashMap<String, Object>();
        data.put("title", "info@company.example");
        data.put("action", "info@company.example");
        data.put("icon", getResources().getDrawable(R.drawable.icon_about_mail));
        items.add(new WSDListItem(getContext(), "mail", data));

        data = new HashMap<String, Object>();
        data.put("title", "www.company.example");
        data.put("action", "http://www.company.example");
        data.put("icon", getResources().getDrawable(R.drawable.icon_about_web));
        items.add(new WSDListItem(getContext(), "url", data));

        data = new HashMap<String, Object>();
        data.put("title", "facebook/ExamplePage");
        data.put("action", "https://www.facebook.com/ExamplePage");
        // Only this row has this key, so only it takes the app-first path in onClick.
        data.put("action-app", "fb://page/000000000000000");
        data.put("icon", getResources().getDrawable(R.drawable.icon_about_facebook));
        items.add(new WSDListItem(getContext(), "url", data));

        data = new HashMap<String, Object>();
        data.put("title", "twitter/ExamplePage");
        data.put("action", "http://www.twitter.com/ExamplePage");
        data.put("icon", getResources().getDrawable(R.drawable.icon_about_twitter));
        items.add(new WSDListItem(getContext(), "url", data));

        adapter.setItems(items);
    }

    /** @override {@link WSDListImplementation#getFields()} */
    public List<WSDListField> getFields()
    {
        List<WSDListField> fields = new ArrayList<WSDListField>();
        // The keys here must match the map keys used in getData; "action" and "action-app" are
        // left out because they drive onClick, not the layout.
        fields.add(new WSDListField("title", R.id.txtTitle, WSDListField.TYPE.TEXT));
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
