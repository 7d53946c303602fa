/*
 * Receives a background task's result map, or a network or server error reason code.
 */
package Common;

import java.util.Map;

public interface BackgourndTaskListener {
	public static int RESON_NETWORK_ERROR = 1;
	public static int RESON_SERVER_ERROR = 2;
	public void onBackgroundTaskFinish(Map responseMap);
	public void onBackgroundTaskError(int reason);
}
