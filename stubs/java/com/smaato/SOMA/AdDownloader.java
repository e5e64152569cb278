package com.smaato.SOMA;

/**
 * Stand-in for the Smaato SDK's ad downloader (not in the repo): only its media types.
 */
public class AdDownloader
{
	public enum MediaType
	{
		IMG
	}
}
