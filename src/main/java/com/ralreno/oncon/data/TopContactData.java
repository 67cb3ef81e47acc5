package com.ralreno.oncon.data;

/**
 * One frequent contact.
 */
public class TopContactData {
}
