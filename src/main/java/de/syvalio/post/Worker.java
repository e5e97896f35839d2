/*
 * Declares an empty class that holds no state and no behavior.
 */
package de.syvalio.post;

public class Worker {
}
