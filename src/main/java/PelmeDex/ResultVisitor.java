package PelmeDex;

public abstract interface ResultVisitor extends LogOutput
{
    public abstract void visitTableColumns(String table, String family, String[] names, String[] values);

    public abstract void visitFamilies(String[] names, String[] values);

    public abstract void visitIndexName(int index, String name);

    public abstract void visitTableOption(String name, int index, String value);

    public abstract void visitKeyName(int index, String name);

    public abstract void visitDepth(int depth);

    public abstract void visitStateName(int state, String name);

    public abstract void visitPair(String key, String value);

    public abstract void visitFlags(String name, boolean[] flags);

    public abstract void visitColumnDefinition(String table, String family, String column, String type, String value, boolean flag);

    public abstract void visitRowKey(String table, int index, String key);

    public abstract void visitTriple(int index, String first, String second);

    public abstract void visitCount(int count);

    public abstract void visitBlock(int index, long offset, int length, byte[] data);
}
