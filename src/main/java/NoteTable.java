/**
 * The customers (ids from 100) and the cooks (ids from 200). Customers: 0 the unit, 13 the
 * counter shown above it, 14 + 15 * 10000 when it shows, 21 the difficulty. Cooks: 0 the unit, 9
 * the station it works, 10 the counter, 11 + 12 * 10000 when it shows.
 */
public final class NoteTable {
    /**
     * Customer 100 shows at 200 + 0 * 10000 = 200. The time is split over two shorts, which stop
     * at 32767.
     */
    public static short[][] lowEntries = {
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 200, 0, 0, 0, 0, 0, 0, 40}, // customer 100
        {2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1520, 400, 0, 0, 0, 0, 0, 0, 70}, // customer 101
    };
    public static short[][] highEntries = {
        {3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1480, 300, 0}, // cook 200: supply station 0
    };
}
