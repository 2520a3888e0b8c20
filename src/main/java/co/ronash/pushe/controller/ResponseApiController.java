package co.ronash.pushe.controller;

import co.ronash.pushe.message.ResponseMessage;

/**
 * Handles the server's responses to an upstream message type
 */
public interface ResponseApiController {
    /**
     * Called with the server's response to an upstream message of this controller's type.
     */
    void handleUpstreamMessageResponse(ResponseMessage message);
}
