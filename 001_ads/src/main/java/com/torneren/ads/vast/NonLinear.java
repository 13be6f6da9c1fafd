/*
 * Empty package-private type that Creative stores and returns; it carries no data.
 */
package com.torneren.ads.vast;

class NonLinear {
}
