package com.ralreno.oncon.data;

/**
 * A location shown on the profile.
 */
public class UI_ActivityLocationInfo {
}
