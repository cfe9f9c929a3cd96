// Stand-in for the ad service, which is not rebuilt here: the support list's settings.
package com.support.lib.core.model;

public class SupportInfo {
	public String title, phone, website, smsText, smsNumber, imageUrl;
	public int serviceFlags;
}
