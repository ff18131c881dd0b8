package PelmeDex;

public interface FlagArrayVisitor2 extends Visitor {
    void visit(int context, int visitFlags, boolean[] flags);
}
