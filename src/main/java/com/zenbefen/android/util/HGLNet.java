/*
 * Declares the callback interfaces through which request code delivers a reply body or an error
 * text.
 */
package com.zenbefen.android.util;

/**
 * Callbacks of a data request, called on the main thread.
 */
public class HGLNet {

    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }
}
