package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A product of a shop's menu: "shop", "productCategory", "title", "subtitle" and "price".
 */
@ParseClassName("Product")
public class Product extends ParseObject {

	public Product() {
	}
}
