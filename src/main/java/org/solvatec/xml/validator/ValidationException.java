/*
 * Unchecked exception the validators throw when a document breaks its rules; it carries the
 * underlying parser or validation error as its cause when there is one.
 */
package org.solvatec.xml.validator;

/**
 * 校验失败异常。
 */
public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
