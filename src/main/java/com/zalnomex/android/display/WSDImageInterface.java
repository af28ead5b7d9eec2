/*
 * Receives an image three ways: path, resource name with an int, or key plus Drawable.
 */
package com.zalnomex.android.display;

import android.graphics.drawable.Drawable;

public interface WSDImageInterface {

    public void setImage( String imagePath );
    public void setImage( String imageResource , int which );
    public void setImage( String imageKey , Drawable dr );
    
}
