package io.dalvimex.snappy.client.model;

/**
 * The backend's error body. The client also builds one, without a message, for an answer it
 * could not read or a request that failed to connect.
 */
public class ErrorREST {
    public String message;
}
