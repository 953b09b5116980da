// Stand-in for the Google Mobile Ads SDK: what initialization hands its listener; it holds nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
