package PelmeDex;

/** HTTP/3 SETTINGS frame (type 4, RFC 9114, 7.2); the payload is kept as it is. */
class ListBlock extends Block {

    public ListBlock() {
        this.type = 4L;
    }
}
