package com.peltabex.mediation.api;

import com.peltabex.mediation.log.FuseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Collection for the handling of responses
 */
public class ResponseHandlerCollection {

	private static final String TAG = "ResponseHandlerCollection";

	private final List<ResponseHandler> handlers = new ArrayList<>();

	/**
	 * Adds handlers to the collection.
	 *
	 * @param handlers The handlers to add
	 */
	public void addHandlers(ResponseHandler... handlers) {
		Collections.addAll(this.handlers, handlers);
	}

	/**
	 * Passes the response to every handler, then calls onPostHandle on those that handled it.
	 *
	 * @param response The response to handle
	 */
	public void handleResponse(Response response) {
		long startTime = new Date().getTime();

		FuseLog.v(TAG, "Handling response");

		List<ResponseHandler> successfulHandlers = new ArrayList<>();
		for (ResponseHandler handler : handlers) {
			boolean handled = handler.handleResponse(response);

			if (handled) {
				successfulHandlers.add(handler);
			}
		}

		for (ResponseHandler handler : successfulHandlers) {
			handler.onPostHandle(response);
		}

		long duration = new Date().getTime() - startTime;
		FuseLog.v(TAG, "Response handled in " + duration + "ms");
	}
}
