// Stand-in for the Smaato SDK: the outcome of a banner request.
package com.smaato.soma;

public enum BannerStatus {
    SUCCESS, ERROR
}
