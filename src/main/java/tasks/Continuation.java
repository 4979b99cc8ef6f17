package tasks;

/**
 * Step run after a Work completes (successfully or not); see Work.thenApply / thenCompose.
 */
public interface Continuation {
    /**
     * previous may have failed; an exception thrown here fails the chained work.
     */
    Object then(Work previous) throws Exception;
}
