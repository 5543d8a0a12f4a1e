/* Stand-in for the ads SDK's error (see MobileAds). */
package com.google.android.gms.ads;

public class AdError {
}
