/* Stand-in for the Facebook SDK's token source (see FacebookSdk). */
package com.facebook;

public enum AccessTokenSource {
}
