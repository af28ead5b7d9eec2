/*
 * Contract a list screen implements: it supplies the item layout, field list, Context and per-row
 * views, and handles item clicks.
 */
package com.zalnomex.android.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface WSDListImplementation {

    public int getItemLayout();
    public List<WSDListField> getFields();
    /**
     * Returns nothing, so data reaches the list through the adapter passed in.
     */
    public void getData( WSDBaseAdapter adapter );
    public Context getContext();

    public View getView( int position , View convertView , ViewGroup parent , WSDListItem item );

    public void onClick(WSDListItem item, View view)  ;
}
