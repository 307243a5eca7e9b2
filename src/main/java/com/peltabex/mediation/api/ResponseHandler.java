package com.peltabex.mediation.api;

import android.support.annotation.NonNull;

/**
 * Interface for triggering off of the handling of a response
 */
public interface ResponseHandler {
	/**
	 * Attempts to handle a response received from the server.
	 *
	 * @param response The response to handle
	 * @return true if the handler handled the response, false otherwise
	 */
	boolean handleResponse(@NonNull Response response);

	/**
	 * Called after all handlers have attempted to handle the response, for handlers that handled it.
	 *
	 * @param response The response sent when handling
	 */
	void onPostHandle(@NonNull Response response);
}
