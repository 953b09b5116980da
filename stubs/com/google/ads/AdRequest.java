// Stand-in for the old Google AdMob SDK: an ad request that carries nothing.
package com.google.ads;

public class AdRequest {
    public AdRequest() {
    }
}
