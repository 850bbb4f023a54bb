/*
 * Holds the player's progress: for each world and level, whether it is finished and its best time
 * and move counts, plus star totals and feature flags. load restores the object from JSON in
 * shared preferences using Gson. If no JSON is stored, it builds a fresh object and imports an
 * older format from a separate preferences file and a serialized levels file. setLevelFinished
 * updates the level, its world and the total stars together, and a level awards its world's star
 * rating only the first time it is finished. Changes live only in memory until save writes the
 * whole object back as JSON.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evtevia.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ProgressInfo {
    private static final String TAG = ProgressInfo.class.getName();

    /**
     * Best results for one level. Time and moves are minimized separately, so the two bests can
     * come from different runs.
     */
    private static class LevelInfo {
        public boolean finished  = false;
        public long    minTime   = 0;
        public int     minMoves  = 0;

        public LevelInfo() {
        }

        /**
         * For example, finish(50, 20) followed by finish(40, 25) leaves minTime 40 and minMoves
         * 20.
         */
        public void finish(long time, int moves) {
            if (finished) {
                minTime  = Math.min(minTime, time);
                minMoves = Math.min(minMoves, moves);
            } else {
                // first completion sets the initial best values
                minTime  = time;
                minMoves = moves;
            }
            finished = true;
        }
    }

    private static class WorldInfo {
        public List<LevelInfo> levels;
        public boolean         finished;
        public int             stars;
        public long            minTime;
        public int             minMoves;

        /**
         * Copied from STAR_RATINGS when the world is created. Because it is saved with the rest of
         * the object, loaded progress keeps the rating stored in the JSON.
         */
        public int starsPerLevel;

        public WorldInfo(int world) {
            levels = new ArrayList<LevelInfo>();

            for (int i = 0; i < WorldLevelManager.LEVEL_COUNTS[world]; ++i) {
                levels.add(new LevelInfo());
            }

            finished       = false;
            stars          = 0;
            minTime        = 0;
            minMoves       = 0;
            starsPerLevel  = WorldLevelManager.STAR_RATINGS[world];
        }

        public boolean isLevelFinished(int level) {
            return levels.get(level).finished;
        }

        /**
         * The level must be a valid index into levels, since nothing here checks the range. Stars
         * are added only when the level was not finished before. Once every level is finished, the
         * world totals are recomputed on each later completion, so a better run also lowers them.
         */
        public void setLevelFinished(int level, long time, int moves) {
            LevelInfo level_info = levels.get(level);

            boolean finished = level_info.finished;
            level_info.finish(time, moves);

            if (!finished) {
                stars += starsPerLevel;
            }

            if (levelsAreFinished()) {
                this.finished = true;
                this.minTime  = getLevelsMinTime();
                this.minMoves = getLevelsMinMoves();
            }
        }

        private boolean levelsAreFinished() {
            for (LevelInfo l : levels) {
                if (!l.finished) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Sums the per-level best times rather than taking the smallest, so levels with bests of
         * 30 and 40 give a world time of 70; getLevelsMinMoves sums moves the same way.
         */
        private long getLevelsMinTime() {
            long min_time = 0;
            for (LevelInfo l : levels) {
                min_time += l.minTime;
            }

            return min_time;
        }

        private int getLevelsMinMoves() {
            int min_moves = 0;

            for (LevelInfo l : levels) {
                min_moves += l.minMoves;
            }

            return min_moves;
        }
    }

    /**
     * Gson reads and writes these public fields under their field names, so renaming one keeps
     * previously saved progress from loading into it.
     */
    public List<WorldInfo> worlds;
    public int             stars;
    public boolean         gameTutorialDisabled;
    public boolean         adsDisabled;
    public boolean         levelsEnabled;
    public boolean         undoEnabled;
    public boolean         levelTutorialDisabled;

    /**
     * Reading an absent key gives null, so a first start, or progress saved only in the older
     * format, takes the branch that builds an empty object.
     */
    public static ProgressInfo load(Context context) {
        final SharedPreferences prefs = Escapology.getSharedPreferences();
        final String json = prefs.getString(Preferences.PROGRESS_INFO, null);

        ProgressInfo progress_info = null;

        if (json != null) {
            Log.d(TAG, "load(): loading progress info from JSON");
            // Gson sets fields directly, so lists stored with fewer worlds or levels than
            // LEVEL_COUNTS keep the stored size until they are filled up below.
            progress_info = new Gson().fromJson(json, ProgressInfo.class);
        }

        if (progress_info == null) {
            Log.d(TAG, "load(): creating empty progress info");
            progress_info = new ProgressInfo();

            final SharedPreferences old_prefs =
                    context.getSharedPreferences(Preferences.NAME, 0);
            // A stored star total is what marks older progress that needs importing; without it
            // the empty progress is returned as is.
            if (old_prefs.contains(Preferences.STARS)) {
                Log.d(TAG, "load(): importing old progress info");
                loadOld(context, old_prefs, progress_info);
            }
        } else {
            // Progress saved by a version with fewer worlds or levels gets entries for the new ones.
            for (int world = 0; world < WorldLevelManager.WORLD_COUNT; ++world) {
                // A world entry is appended only when the index equals the current list size. The
                // list grows by one per pass, so each index stays equal to its world number.
                if (world == progress_info.worlds.size()) {
                    progress_info.worlds.add(new WorldInfo(world));
                }
                final List<LevelInfo> levels = progress_info.worlds.get(world).levels;
                while (levels.size() < WorldLevelManager.LEVEL_COUNTS[world]) {
                    levels.add(new LevelInfo());
                }
            }
        }

        Log.d(TAG, "load(): progressInfo: " + progress_info);

        return progress_info;
    }

    public ProgressInfo() {
        worlds = new ArrayList<ProgressInfo.WorldInfo>();

        for (int i = 0; i < WorldLevelManager.WORLD_COUNT; ++i) {
            worlds.add(new WorldInfo(i));
        }

        stars                 = 0;
        gameTutorialDisabled  = false;
        adsDisabled           = false;
        levelsEnabled         = false;
        undoEnabled           = false;
    }

    /**
     * Serializes the whole object, nested worlds and levels included, and commit writes the
     * preference synchronously.
     */
    public void save() {
        final String json = new Gson().toJson(this);
        Log.d(TAG, "save(): progressInfo: " + json);

        final SharedPreferences prefs = Escapology.getSharedPreferences();
        prefs.edit()
             .putString(Preferences.PROGRESS_INFO, json)
             .commit();
    }

    /**
     * Out-of-range world numbers give false instead of throwing; getWorldStars returns 0 in the
     * same case.
     */
    public boolean isWorldFinished(int world) {
        if (world >= 0 && world < WorldLevelManager.WORLD_COUNT) {
            return worlds.get(world).finished;
        }

        return false;
    }

    public boolean isLevelFinished(int world, int level) {
        if (world >= 0 && world < WorldLevelManager.WORLD_COUNT &&
            level >= 0 && level < WorldLevelManager.LEVEL_COUNTS[world]) {

            return worlds.get(world).isLevelFinished(level);
        }

        return false;
    }

    public int getWorldStars(int world) {
        if (world >= 0 && world < WorldLevelManager.WORLD_COUNT) {
            return worlds.get(world).stars;
        }

        return 0;
    }

    /**
     * An out-of-range world is ignored without any error, but the level index is not checked
     * against the world's list.
     */
    public void setLevelFinished(int world, int level, long time, int moves) {
        if (world >= 0 && world < WorldLevelManager.WORLD_COUNT) {
            WorldInfo world_info = worlds.get(world);

            // Read before the update, because after WorldInfo.setLevelFinished the level always
            // counts as finished.
            final boolean finished = world_info.isLevelFinished(level);
            world_info.setLevelFinished(level, time, moves);

            if (!finished) {
                stars += world_info.starsPerLevel;
            }
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Copies the older flags into progress_info, then marks as finished every level listed in the
     * older levels file. A missing tutorial key defaults to true, so the tutorial stays enabled.
     */
    private static void loadOld(Context context,
                                SharedPreferences old_prefs,
                                ProgressInfo progress_info) {
        progress_info.undoEnabled = old_prefs
                .getBoolean(Preferences.UNDO_ENABLED, false);
        progress_info.adsDisabled = old_prefs
                .getBoolean(Preferences.ADS_DISABLED, false);
        progress_info.levelsEnabled = old_prefs
                .getBoolean(Preferences.LEVELS_PURCHASED, false);
        progress_info.levelTutorialDisabled = !old_prefs
                .getBoolean(Preferences.TUTORIAL_LEVEL_VALID, true);

        // The file holds a list with one sorted set of finished level indices per world, indexed
        // by world number.
        try (final FileInputStream fis =
                     context.openFileInput(Preferences.FINISHED_LEVELS_FILENAME);
             final ObjectInputStream is = new ObjectInputStream(fis)) {

            ArrayList<TreeSet<Integer>> levels =
                    (ArrayList<TreeSet<Integer>>) is.readObject();

            for (int world = 0; world < WorldLevelManager.WORLD_COUNT; ++world) {
                TreeSet<Integer> world_levels = levels.get(world);

                for (int level : world_levels) {
                    // The older data records only which levels were finished, so each one gets
                    // very large time and move values that any real completion later lowers
                    // through the minimum in LevelInfo.finish. Going through setLevelFinished also
                    // awards the stars.
                    progress_info.setLevelFinished(world, level, 99999999, 9999);
                }
            }
        } catch (IOException e) {
            // On a read failure the flags copied above stay set, and so do any levels already
            // imported before the failure.
            Log.e(TAG, "loadOld(): could not open levels file", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "loadOld(): could not deserialize levels", e);
        }
    }
}
