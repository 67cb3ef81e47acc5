package com.ralreno.oncon.data;

/**
 * The user's privacy settings.
 */
public class PrivateConfigInfo {
}
