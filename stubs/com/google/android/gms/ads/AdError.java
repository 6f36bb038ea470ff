// Stand-in for Google Mobile Ads' AdError (com.google.android.gms:play-services-ads), which is not on Maven Central.
package com.google.android.gms.ads;

public class AdError {
}
