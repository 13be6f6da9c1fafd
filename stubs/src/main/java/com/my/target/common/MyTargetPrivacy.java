// Stand-in for the myTarget SDK: the user's consent, which the stand-in does not use.
package com.my.target.common;

public final class MyTargetPrivacy {

    public static void setUserConsent(boolean consent) {
    }
}
