package com.ralreno.oncon.data;

/**
 * One personal contact to sync.
 */
public class PersonalContactData {
}
