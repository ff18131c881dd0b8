/*
 * Visitor that receives a context code, visit flags and a boolean flag array.
 */
package PelmeDex;

public interface FlagArrayVisitor extends Visitor {
    void visit(int context, int visitFlags, boolean[] flags);
}
