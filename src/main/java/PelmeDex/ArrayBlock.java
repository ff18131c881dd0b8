package PelmeDex;

/** HTTP/3 MAX_PUSH_ID frame (type 13, RFC 9114, 7.2); the payload is kept as it is. */
class ArrayBlock extends Block {

    public ArrayBlock() {
        this.type = 13L;
    }
}
