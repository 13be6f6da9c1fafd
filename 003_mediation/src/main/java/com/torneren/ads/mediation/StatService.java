/*
 * Contract for sending statistics; send takes no arguments and returns nothing.
 */
package com.torneren.ads.mediation;

public interface StatService {

    void send();
}
