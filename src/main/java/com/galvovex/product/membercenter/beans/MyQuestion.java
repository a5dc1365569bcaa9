package com.galvovex.product.memberCenter.beans;

/**
 * One question the user asked (an element of the myQuestion reply, a JSON array). The list screen
 * only passes it on, so no field is read yet.
 */
public class MyQuestion {
}
