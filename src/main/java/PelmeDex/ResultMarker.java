package PelmeDex;

public interface ResultMarker {
}
