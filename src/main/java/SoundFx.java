import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/** Short tones for the game's sounds, played one after the other while the sound setting is on. */
public final class SoundFx implements Runnable {
    static int pending = -1;
    private static Thread player;

    public static synchronized void play(int id) {
        if (HG.getValue(1) == 0) {
            return;
        }
        // A newer id replaces one not yet started, so only the latest waiting tone plays.
        pending = id;
        if (player == null) {
            player = new Thread(new SoundFx());
            player.start();
        }
        // notify needs the class lock, which static synchronized holds here.
        SoundFx.class.notify();
    }

    /** Drops the tone that has not started yet. */
    public static synchronized void stop() {
        pending = -1;
    }

    public void run() {
        while (true) {
            int id;
            synchronized (SoundFx.class) {
                while (pending < 0) {
                    try {
                        SoundFx.class.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                id = pending;
                // The id is cleared under the lock and the tone plays outside it, so play and stop
                // never wait on a tone.
                pending = -1;
            }
            try {
                // Setting 6 is the volume, 0..4.
                Manager.playTone(60 + id, 120, HG.getValue(6) * 25);
            } catch (MediaException e) {
                // A phone without a tone generator stays silent.
            } catch (RuntimeException e) {
                // So does a machine without a sound line.
            }
        }
    }
}
