// Stand-in for Audience Network's Ad (no served version has the API the app calls).
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
}
