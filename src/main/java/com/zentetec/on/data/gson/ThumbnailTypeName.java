/*
 * Groups string constants naming thumbnail variants; with source retention the annotation is
 * dropped at compile time, while the constants remain usable.
 */
package com.zentetec.on.data.gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ThumbnailTypeName {
    String thumbnail = "thumbnail";
    String smallthumbnail = "smallthumbnail";
    String original = "original";
    String hdthumbnail = "hdthumbnail";
    String hdenlarge = "hdenlarge";
    String notification = "notification";
}
