/*
 * A plain pair of the owning controller and a landscape id, with no behaviour of its own.
 */
package app;

/**
 * A landscape to apply for its app once the queued hops are done.
 */
class ApplyRequest {
    ApplyRequest(MainAppController owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    final MainAppController owner;
    final String id;
}
