/*
 * Holds one file's name, owner, group, path, link target and parent, with permissions packed into
 * an int mode. The permission predicates each test one bit of mode. The Unix-style permission
 * strings are derived from only the write and execute bits.
 */
package PelmeDex;

public class FileEntry {
    private String name = "";
    private String owner = "";
    private String group = "";
    private String path = "";
    private String link = "";
    /**
     * 65535 sets all of the low 16 bits, so every permission predicate returns true until a mode
     * is supplied.
     */
    private int mode = 65535;
    private FileContainer parent = null;

    public FileEntry() {
    }

    public FileEntry(String name, String owner, String group, String path, int permissions) {
        this.name = name;
        this.owner = owner;
        this.group = group;
        this.path = path;
        mode = permissions;
        link = "";
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public String getPath() {
        // An empty path is reported as the root "/".
        boolean isEmpty = StringUtil.isEmpty(path);
        if (isEmpty) {
            return "/";
        } else {
            return path;
        }
    }

    public String getLink() {
        return link;
    }

    public String getFullName() {
        return name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The copy shares the same parent reference instead of copying the container.
     */
    public FileEntry copy() {
        FileEntry copy = new FileEntry(name, owner, group, path, mode);
        copy.link = link;
        copy.parent = parent;
        return copy;
    }

    public boolean isExecutable() {
        return (mode & 1) == 1;
    }

    public boolean isWritable() {
        return (mode & 2) == 2;
    }

    /**
     * Read bits sit at 256, 512 and 1024, separate from execute at 1 and write at 2.
     */
    public boolean isReadable() {
        return (mode & 256) == 256;
    }

    public boolean isGroupReadable() {
        return (mode & 512) == 512;
    }

    public boolean isOtherReadable() {
        return (mode & 1024) == 1024;
    }

    public String getFilePermissions() {
        // Only the write bit changes the result, for example a mode of 1 gives "-r--r--r--".
        if (!isWritable()) {
            return "-r--r--r--";
        } else {
            return "-rw-r--r--";
        }
    }

    public String getDirPermissions() {
        // "dr-xr-xr-x" is returned only when both the execute and write bits are clear.
        if (!isExecutable() && !isWritable()) {
            return "dr-xr-xr-x";
        } else {
            return "drwxr-xr-x";
        }
    }

    public void setParent(FileContainer parent) {
        this.parent = parent;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
