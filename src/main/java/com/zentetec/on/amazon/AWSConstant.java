/*
 * Constants for the push code: a server-time JSON URL and a topic mapping file name.
 */
package com.zentetec.on.amazon;

public class AWSConstant {
    public static final String JSON_SERVERTIME  = "http://publisher.example/js/serverTimeJson.js";

    public static final String TOPIC_MAP_FILENAME = "m18_arn_mapping.js";
}
