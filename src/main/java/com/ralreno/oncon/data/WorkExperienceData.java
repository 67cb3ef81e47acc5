package com.ralreno.oncon.data;

/**
 * One work entry of the profile.
 */
public class WorkExperienceData {
}
