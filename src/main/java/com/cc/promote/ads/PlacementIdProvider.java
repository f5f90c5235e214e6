package com.cc.promote.ads;

/**
 * Supplies the placement ID used for each native ad load.
 */
public interface PlacementIdProvider {
	/**
	 * Get FAN PlacementID
	 * @return string
	 */
	public String getPlacementId();
}
