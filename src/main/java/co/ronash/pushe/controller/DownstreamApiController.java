package co.ronash.pushe.controller;

import co.ronash.pushe.message.downstream.DownstreamMessage;

/**
 * Handles the downstream messages of a type
 */
public interface DownstreamApiController {
    /**
     * Called with each downstream message of the type this controller handles.
     */
    void handleDownstreamMessage(DownstreamMessage message);
}
