package PelmeDex;

/** The operations of one sync block of an updategram, applied together. */
public class SyncBlock extends TypedList<SyncOperation> {
}
