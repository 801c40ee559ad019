// Stand-in for the Facebook Android SDK (com.facebook.android): an error shown by a dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}
