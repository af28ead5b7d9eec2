/*
 * Callback contract for launching an image-capture Intent with a request code.
 */
package com.zalnomex.android.display;

import android.content.Intent;

public  interface WSDImageCaptureImplementation
        {
            public void startImageCaptureForResult( Intent i , int code );
             
        }
