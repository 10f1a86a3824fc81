/*
 * Names the modes a lock screen can run in.
 */
package app.helper;

public enum LockScreenMode
{
	UNLOCK,
	CHANGE_PASSWORD,
	CONFIRM_PASSWORD,
	CREATE_PASSWORD,
	UPDATE_TEXT
}
