/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.cydavio.common.exception;

public class CustomException extends RuntimeException {

    public CustomException(String message) {
        super(message);
    }
}
