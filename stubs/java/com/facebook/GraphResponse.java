/* Stand-in for the Facebook SDK's Graph response (see FacebookSdk); the stand-in's requests don't fail. */
package com.facebook;

public class GraphResponse {
}
