package com.valnerix;

/**
 * Thrown when the server no longer accepts the session token.
 */
public class TokenExpiredException extends Exception {

	private static final long serialVersionUID = 1L;
}
