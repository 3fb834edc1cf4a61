package app.audio.focus;

import java.util.Observable;

/**
 * Tells its observers the key of an image that has just been loaded.
 */
public class ImageReadyNotifier extends Observable {

    /**
     * Public, so tests can set it to null and get a fresh notifier from getInstance.
     */
    public static ImageReadyNotifier instance;

    public static synchronized ImageReadyNotifier getInstance() {
        if (instance == null) {
            instance = new ImageReadyNotifier();
        }
        return instance;
    }

    public void notifyImageReady(String key) {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(key);
    }
}
