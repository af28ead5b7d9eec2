/*
 * Holds the app's custom maps-receive permission name as a constant.
 */
package com.zenrovan.social_delivery;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.zenrovan.social_delivery.permission.MAPS_RECEIVE";
    }
}
