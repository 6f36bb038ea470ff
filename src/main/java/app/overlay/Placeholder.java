/*
 * Empty final class with no fields, methods or constructors.
 */
package app.overlay;

public final class Placeholder {
}
