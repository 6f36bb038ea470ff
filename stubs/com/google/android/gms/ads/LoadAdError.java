// Stand-in for Google Mobile Ads' LoadAdError: the error an ad that failed to load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
