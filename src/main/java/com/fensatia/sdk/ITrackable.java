package com.fensatia.sdk;

/**
 * An item whose show is reported by requesting its statistic URL.
 */
interface ITrackable
{
	public String getStatisticUrl();
}
