/*
 * Gives the game's random numbers in half-open ranges, all drawn from one shared Random.
 */
import java.util.Random;

/** The game's random numbers. */
public final class Rng {
    public static Random random = new Random();

    /** 0..n-1 */
    public static int nextInt(int n) {
        // Clearing the sign bit keeps the remainder non-negative.
        return (random.nextInt() & 0x7fffffff) % n;
    }

    /** a..b-1 */
    public static int between(int a, int b) {
        return a + nextInt(b - a);
    }
}
