/*
 * Hands a successful value back untouched and detects failure only by checking for
 * FailureHelper.Failure. A null, or any other object, therefore reads as success with no
 * exception.
 */
package app.result;

/**
 * kotlin.Result for Java callers: of() hands back a value, or a failure that FailureHelper made,
 * and exceptionOrNull() tells the two apart.
 */
public final class Outcome {
    private Outcome() {
    }

    public static Object of(Object value) {
        return value;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailureHelper.Failure ? ((FailureHelper.Failure) result).exception : null;
    }
}
