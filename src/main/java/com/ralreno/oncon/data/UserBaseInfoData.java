package com.ralreno.oncon.data;

/**
 * The base facts of the profile.
 */
public class UserBaseInfoData {
    public String name;
    public String sex;
}
