package PelmeDex;

/** HTTP/3 HEADERS frame (type 1, RFC 9114, 7.2); the payload is kept as it is. */
class NumberBlock extends Block {

    public NumberBlock() {
        this.type = 1L;
    }
}
