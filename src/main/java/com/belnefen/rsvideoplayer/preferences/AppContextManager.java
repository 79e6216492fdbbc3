package com.belnefen.rsvideoplayer.preferences;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide holder of the two saved video lists: recently watched (History) and favorites (Watch
 * later). Each list keeps one entry per video id, newest first, and is written to a file in the
 * app's files dir after every change, so it survives restarts.
 */
public class AppContextManager {

    public enum CollectionKind { RECENTLY_WATCHED, FAVORITE }

    private static final AppContextManager instance = new AppContextManager();

    private final Map<CollectionKind, VideoCollection> collections = new EnumMap<>(CollectionKind.class);
    private Context context;

    public static AppContextManager getInstance() {
        return instance;
    }

    /** Keeps the first non-null context's application context; later calls change nothing. */
    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void register(Activity activity) {
        init(activity);
    }

    /** Before any init, MainBaseActivity's application context is used when it is set. */
    public VideoCollection getCollection(CollectionKind kind) {
        init(MainBaseActivity.appContext);
        VideoCollection collection = collections.get(kind);
        if (collection == null) {
            collection = new VideoCollection(kind);
            collections.put(kind, collection);
        }
        return collection;
    }

    /**
     * One saved list. It is read from its file on first use once a context is known; without one
     * it works in memory only.
     */
    public class VideoCollection {
        private final String fileName;
        private final ArrayList<VideoItem> items = new ArrayList<>();
        private boolean loaded;

        VideoCollection(CollectionKind kind) {
            fileName = "collection_" + kind.name().toLowerCase() + ".ser";
        }

        /** Adds the item at the front; an entry with the same video id moves there. */
        public void add(VideoItem item) {
            load();
            removeId(item.getVideoId());
            items.add(0, item);
            save();
        }

        public List<VideoItem> getItems() {
            load();
            return new ArrayList<>(items);
        }

        public void remove(String videoId) {
            load();
            removeId(videoId);
            save();
        }

        public void clear() {
            load();
            items.clear();
            save();
        }

        private void removeId(String videoId) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(items.get(i).getVideoId(), videoId)) {
                    items.remove(i);
                }
            }
        }

        // Stored entries go after any added while no context was known.
        @SuppressWarnings("unchecked")
        private void load() {
            if (loaded || context == null) {
                return;
            }
            loaded = true;
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                for (VideoItem item : (List<VideoItem>) in.readObject()) {
                    removeId(item.getVideoId());
                    items.add(item);
                }
            } catch (Exception e) {
                Log.w("AppContextManager", "Could not read " + fileName, e);
            }
        }

        private void save() {
            if (context == null) {
                return;
            }
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
                out.writeObject(items);
            } catch (Exception e) {
                Log.w("AppContextManager", "Could not write " + fileName, e);
            }
        }
    }
}
