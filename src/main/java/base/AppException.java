/*
 * Unchecked application exception, built either from a message or by wrapping another throwable as
 * its cause.
 */
package base;

import androidx.annotation.NonNull;

/**
 * アプリ独自の例外
 */

public final class AppException extends RuntimeException {

    public AppException(@NonNull final String message) {
        super(message);
    }

    public AppException(@NonNull final Throwable throwable) {
        super(throwable);
    }
}
