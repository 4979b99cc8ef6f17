package tasks;

/**
 * The Work a continuation completes.
 */
public final class ChainedWork extends Work {
}
