/*
 * A checked exception whose only content is the message given to Exception.
 */
package it.JalroRix.exception;

public class WebServiceException extends Exception {

    public WebServiceException(String message) {
        super(message);
    }
}
