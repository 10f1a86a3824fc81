/*
 * Outcome codes for background tasks; the fetch task returns SUCCESS or FAILED.
 */
package app.helper;

public enum ResultStatus
{
	SUCCESS,
	EOF_SUCCESS,
	FAILED,
	INTERRUPTED,
	ERROR,
	FALIURE,
	MALICIOUS
}
