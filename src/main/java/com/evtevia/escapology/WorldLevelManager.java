/*
 * Static tables describing the seven worlds, star arithmetic for unlocking them, and loading of
 * level files. Each per-world array is indexed by world number and has WORLD_COUNT entries.
 * loadLevel builds an asset file name from the world's file prefix and the level index, parses the
 * JSON into a Level with Gson, and wraps it in a Game.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.evtevia.utils.Files;
import com.evtevia.utils.Log;

import java.io.IOException;
import java.util.Map;

public class WorldLevelManager {

    /**
     * Gson fills these fields by name from a level's JSON file.
     */
    @SuppressWarnings("unused")
    public static class Level {
        public int  width;
        public int  height;
        public int[][] grid;
        public Map<String, Integer> index;
    }

    private static final String TAG = WorldLevelManager.class.getName();

    public static final int WORLD_COUNT = 7;

    /**
     * The share of all stars in earlier worlds that a world needs before it unlocks.
     */
    private static final float WORLD_UNLOCK_FRACTION = 0.6f;

    public static final String WORLD_NAMES[] = new String[] {
        "Rio",
        "New York",
        "Paris",
        "Bonus",
        "Giza",
        "Agra",
        "Istanbul"
    };

    public static final String WORLD_IMAGE_NAMES[] = {
        "w8",
        "w6",
        "w1",
        "w9",
        "w4",
        "w7",
        "w2"
    };

    public static final int LEVEL_COUNTS[] = {15, 16, 16, 10, 16, 16, 7};

    /**
     * Asset file prefix for each world. It differs from the world number, so world 3 reads files
     * named "6-<level>.json".
     */
    private static final int LEVEL_PREFIXES[] = {0, 1, 2, 6, 3, 4, 5};

    /**
     * Stars awarded for finishing one level: world w gives w + 1 per level.
     */
    public static final int STAR_RATINGS[] = {1, 2, 3, 4, 5, 6, 7 };

    private Context mContext;
    private Gson    mGson;

    public WorldLevelManager(Context context) {
        mContext = context;
        mGson    = new Gson();
    }

    public static int getLevelCount(int world) {
        if (world >= 0 && world < WORLD_COUNT) {
            return LEVEL_COUNTS[world];
        }

        return 0;
    }

    /**
     * Total stars a world can give, for example 16 levels times 2 for world 1, which is 32.
     */
    public static int getStarsCount(int world) {
        if (world >= 0 && world < WORLD_COUNT) {
            return LEVEL_COUNTS[world] * STAR_RATINGS[world];
        }

        return 0;
    }

    /**
     * Adds up every star in the worlds before this one and takes 60%, truncated. World 0 needs 0;
     * world 2 needs (15 + 32) * 0.6 = 28.2, truncated to 28.
     */
    public static int getStarsNeeded(int world) {
        if (world >= 0 && world < WORLD_COUNT) {
            int stars_count = 0;
            for (int i = 0; i < world; ++i) {
                stars_count += LEVEL_COUNTS[i] * STAR_RATINGS[i];
            }

            return (int) (stars_count * WORLD_UNLOCK_FRACTION);
        }

        return 0;
    }

    /**
     * True only for worlds 4, 5 and 6.
     */
    public static boolean worldIsPurchasable(int world) {
        return world > 3;
    }

    /**
     * worldID must be a valid world number, since it indexes LEVEL_PREFIXES unchecked, and levelID
     * is zero-based: world 0, level 0 reads "0-0.json". A missing asset makes open throw
     * IOException, and a null parse result returns null.
     */
    public Game loadLevel(int worldID, int levelID) throws IOException {
        Log.d(TAG, "loadLevel(): worldIndex: " + worldID +
                   ", levelIndex: " + levelID);

        final String level_fn =
            String.format("%d-%d.json", LEVEL_PREFIXES[worldID], levelID);
        final AssetManager am = mContext.getAssets();
        final String json = Files.readAll(am.open(level_fn));

        final Level level = mGson.fromJson(json, Level.class);

        Game game = null;
        if (level == null) {
            Log.e(TAG, "loadLevel(): failed to load level");
        } else {
            game = new Game(worldID, levelID, worldID + 1, level);
        }

        return game;
    }
}
