/*
 * A checked exception whose only content is the message given to Exception.
 */
package it.JalroRix.exception;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
