/*
 * Holds the topic ARNs to add and to remove for one request. The lists are kept and returned as
 * given, not copied, so later changes by a caller show through.
 */
package com.zentetec.on.amazon;

import java.util.ArrayList;

public class SubscriptionPair {
	
	private ArrayList<String> _subscriptionList; 
	private ArrayList<String> _unsubscriptionList;
	
	public SubscriptionPair(ArrayList<String> subscriptionList, ArrayList<String> unsubscriptionList){
		_subscriptionList = subscriptionList;
		_unsubscriptionList = unsubscriptionList;
	}
	
	public ArrayList<String> get_subscriptionList() {
		return _subscriptionList;
	}

	public ArrayList<String> get_unsubscriptionList() {
		return _unsubscriptionList;
	}
}
