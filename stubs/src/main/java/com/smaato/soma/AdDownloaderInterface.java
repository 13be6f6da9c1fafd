// Stand-in for the Smaato SDK: what downloads a banner.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
