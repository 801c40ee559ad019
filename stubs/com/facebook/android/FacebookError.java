// Stand-in for the Facebook Android SDK (com.facebook.android): an error returned by the service.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
