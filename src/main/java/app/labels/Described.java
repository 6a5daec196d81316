package app.labels;

/**
 * An object that has a human-readable description.
 */
public interface Described {

    /**
     * Returns the description.
     */
    String describe();
}
