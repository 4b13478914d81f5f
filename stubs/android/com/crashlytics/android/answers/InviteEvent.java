// Stands in for Crashlytics Answers' InviteEvent: an invite, with no attributes (the app sets none).
package com.crashlytics.android.answers;

public class InviteEvent {
}
