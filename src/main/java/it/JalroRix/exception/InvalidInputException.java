/*
 * A checked exception whose only content is the message given to Exception.
 */
package it.JalroRix.exception;

public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {
        super(message);
    }
}
