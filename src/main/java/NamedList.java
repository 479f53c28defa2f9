/**
 * Pairs a name with a fixed-length String array. The constructor always marks the list ready and
 * allocates items of the given size, all null until filled.
 */
final class NamedList {

    private String name = null;
    public boolean ready = false;
    private int size = 0;
    public String[] items = null;

    NamedList(String name, int index, boolean ready, int size) {
        this.name = name;
        this.ready = true;
        if (this.ready) {
            this.size = size;
            this.items = new String[this.size];
        }
    }

    public final int getSize() {
        return this.size;
    }

    public final String getName() {
        return this.name;
    }
}
