/*
 * Declares one no-argument, no-result operation for stopping or detaching something.
 */
package viewcontext;

public interface Cancellable {
    void cancel();
}
