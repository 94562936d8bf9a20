/*
 * Immutable record of a topic ARN and its subscription ARN, one row of the local table; callers
 * here pass null for the second.
 */
package com.zentetec.on.amazon;

public class Subscription {

	public final String topicArn;
	public final String subscriptionArn;
	
	public Subscription(String topicArn, String subscriptionArn){
		this.topicArn = topicArn;
		this.subscriptionArn = subscriptionArn;
	}
}
