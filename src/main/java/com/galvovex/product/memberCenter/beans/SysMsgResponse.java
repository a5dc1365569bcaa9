/*
 * Gson fills list by name: each message's keys become map entries, and a reply without a list key
 * leaves list null.
 */
package com.galvovex.product.memberCenter.beans;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of system messages (reply of message); each message is a flat map.
 */
public class SysMsgResponse {

    public ArrayList<HashMap<String, String>> list;
}
