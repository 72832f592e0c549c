/*
 * Stand-in for the EventHandler of the MobTech SMS verification SDK (cn.smssdk), which can't be had:
 * compiled with the main code. See SMSSDK.
 */
package cn.smssdk;

/** Receives the results of SMSSDK calls, on a worker thread. */
public class EventHandler {

	/** result is SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable as data. */
	public void afterEvent(int event, int result, Object data) {
	}
}
