package com.ralreno.oncon.data;

/**
 * A company of a work experience on the profile.
 */
public class CompanyData {
}
