// Stand-in for the Smaato SDK: the base of its ad views.
package com.smaato.soma;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public class BaseView extends StandInAdView {

    public BaseView(Context context) {
        super(context, "Smaato", 0xFF0D47A1);
    }
}
