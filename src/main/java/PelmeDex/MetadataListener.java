package PelmeDex;

public interface MetadataListener {
}
