package com.mm.android.direct.alarm.eventmanager;

/**
 * Answers of the event delete dialog: delete the chosen message, or close without deleting.
 */
public interface EventDeleteDialogInterface {

	void onMessageDelete();

	void onDialogDismiss();
}
