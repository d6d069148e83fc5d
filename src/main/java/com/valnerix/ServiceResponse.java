/*
 * Mutable result of one call: data holds the body as an untyped Object, and responseExceptionType
 * with exceptionMessage say how it ended. The constructor sets nothing, so a new instance has all
 * three null, not NONE.
 */
package com.valnerix;

/**
 * Outcome of one web-service call: the body text and how the call ended.
 */
public class ServiceResponse {

	public enum ResponseExceptionType {
		NONE, TOKEN_EXPIRED, CONFLICT, NOT_FOUND, CONNECTION_TIMEOUT, RESPONSE_TIMEOUT, INTERNAL_ERROR, BAD_REQUEST, OTHER, UNKONWN, IOEXCEPTION, NOCONNECTION, CLIENT_PROTOCOL_EXCEPTION
	}

	/**
	 * Typed as Object, so readers cast it; nothing here checks what was stored.
	 */
	private Object data;
	private String exceptionMessage;
	private ResponseExceptionType responseExceptionType;

	public ServiceResponse() {
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public ResponseExceptionType getResponseExceptionType() {
		return responseExceptionType;
	}

	public void setResponseExceptionType(ResponseExceptionType responseExceptionType) {
		this.responseExceptionType = responseExceptionType;
	}
}
