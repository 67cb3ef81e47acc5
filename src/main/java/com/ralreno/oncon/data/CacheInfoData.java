package com.ralreno.oncon.data;

/**
 * One cached entry that a CacheInfoCallback is told about.
 */
public class CacheInfoData {
}
