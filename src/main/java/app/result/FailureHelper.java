/*
 * Wraps a throwable in a Failure object that Outcome.exceptionOrNull recognises by its type. The
 * constructor is package-private, so only this package builds one.
 */
package app.result;

/**
 * Makes the failed value of an Outcome.
 */
public final class FailureHelper {
    private FailureHelper() {
    }

    public static Object create(Throwable exception) {
        return new Failure(exception);
    }

    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
