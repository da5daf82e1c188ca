// Stand-in for Facebook SDK 3's SessionState (sign-in service): the states of a Session.
package com.facebook;

/**
 * The SDK has more states.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED
}
