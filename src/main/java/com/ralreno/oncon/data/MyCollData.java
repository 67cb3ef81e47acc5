package com.ralreno.oncon.data;

/**
 * One collected message: its id and its text.
 */
public class MyCollData {
    public String id;
    public String text;
}
