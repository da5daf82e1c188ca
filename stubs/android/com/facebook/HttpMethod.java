// Stand-in for Facebook SDK 3's HttpMethod (sign-in service): the method of a Request.
package com.facebook;

/**
 * Lacks the SDK's DELETE.
 */
public enum HttpMethod {
	GET, POST
}
