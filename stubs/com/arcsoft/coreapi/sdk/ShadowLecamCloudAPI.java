package com.arcsoft.coreapi.sdk;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native SDK behind LecamCloudAPI and for its cloud, run under Robolectric: the
 * camera timeline, clips and shares, kept in memory beside the drive of ShadowCoreCloudAPI.
 */
@Implements(LecamCloudAPI.class)
public class ShadowLecamCloudAPI {
	@Resetter
	public static void reset() {
	}
}
