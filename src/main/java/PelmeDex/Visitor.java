package PelmeDex;

public interface Visitor {
}
