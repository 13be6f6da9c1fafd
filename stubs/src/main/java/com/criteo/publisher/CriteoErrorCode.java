// Stand-in for the Criteo SDK: load errors.
package com.criteo.publisher;

public enum CriteoErrorCode {
    ERROR_CODE_INVALID_REQUEST
}
