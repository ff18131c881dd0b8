package PelmeDex;

/**
 * A request that carries a command, and whether it can be cancelled and is network-capped.
 */
abstract class RequestBase {
    protected final Command command;
    protected final boolean cancellable;
    protected final boolean netCapped;

    protected RequestBase(Command command, boolean cancellable, boolean netCapped) {
        this.command = command;
        this.cancellable = cancellable;
        this.netCapped = netCapped;
    }
}
