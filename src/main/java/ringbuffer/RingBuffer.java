package ringbuffer;

/**
 * A fixed-capacity FIFO. Slots are addressed from the oldest entry: {@link #elementAt} gives null
 * for a free slot and throws IndexOutOfBoundsException past the capacity. Not thread-safe by
 * itself; callers lock on the buffer (and may wait/notify on it).
 */
public class RingBuffer<E> {
    private final Object[] items;
    private int head;
    private int size;

    public RingBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        items = new Object[capacity];
    }

    public int capacity() {
        return items.length;
    }

    public int size() {
        return size;
    }

    @SuppressWarnings("unchecked")
    public E elementAt(int index) {
        if (index < 0 || index >= items.length) {
            throw new IndexOutOfBoundsException("index " + index + ", capacity " + items.length);
        }
        return index < size ? (E) items[(head + index) % items.length] : null;
    }

    /**
     * Appends as newest. When full, blocks (waiting on this buffer) if block is set, otherwise
     * returns false without adding.
     */
    public boolean put(E e, boolean block) throws InterruptedException {
        while (size == items.length) {
            if (!block) {
                return false;
            }
            wait();
        }
        items[(head + size) % items.length] = e;
        size++;
        return true;
    }

    /** Removes and returns the oldest entry; null when empty. */
    @SuppressWarnings("unchecked")
    public E get() {
        if (size == 0) {
            return null;
        }
        E e = (E) items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        size--;
        return e;
    }

    @SuppressWarnings("unchecked")
    public E peek() {
        return size == 0 ? null : (E) items[head];
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
        head = 0;
        size = 0;
    }
}
