package com.facebook;

/**
 * Stand-in (stubs/) for Facebook sign-in: the response of a request; the caller reads nothing of it.
 */
public class Response {
}
