/*
 * Contract for sending one built StatRequest; the request must not be null.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

public interface StatWebService {

    void sendStat(@NonNull StatRequest request);
}
