/*
 * Holds an ad placement id as a shared public constant.
 */
package com.example.ayurnew.models;

public class Constant {
    /** Placement id of the banner shown in ShowImageActivity. */
    public static final String fb_banner_id = "YOUR_PLACEMENT_ID";
}
