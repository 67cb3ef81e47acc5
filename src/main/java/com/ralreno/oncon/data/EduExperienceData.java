package com.ralreno.oncon.data;

/**
 * One education entry of the profile.
 */
public class EduExperienceData {
}
