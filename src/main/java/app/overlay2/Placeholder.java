/*
 * Declares an empty final class with no fields or methods.
 */
package app.overlay2;

public final class Placeholder {
}
