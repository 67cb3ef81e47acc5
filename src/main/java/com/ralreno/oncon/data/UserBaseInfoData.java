package com.ralreno.oncon.data;

/**
 * The base facts of the profile.
 */
public class UserBaseInfoData {
}
