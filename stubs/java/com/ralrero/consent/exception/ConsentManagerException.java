// Stand-in for the consent SDK's ConsentManagerException: a small working replacement written
// for this project's build, not the vendor's code.
package com.ralrero.consent.exception;

public class ConsentManagerException extends Exception {
    public ConsentManagerException(String message) {
        super(message);
    }
}
