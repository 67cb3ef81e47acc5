package com.ralreno.oncon.data;

/**
 * A contact's nickname entry.
 */
public class NickNameBean {
}
