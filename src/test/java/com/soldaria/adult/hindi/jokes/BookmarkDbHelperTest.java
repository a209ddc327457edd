/*
 * Exercises BookmarkDbHelper on the Robolectric application's database, which is fresh for each
 * test, as the zero count at the start of the first test shows. Rows are built as Joke objects;
 * text jokes carry no image address and last value 1, and image bookmarks carry an address and 2.
 * The tests check the count lookups by title and by address, the text-only lists, and deletion,
 * which goes by the id the database assigned.
 */
package com.soldaria.adult.hindi.jokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDbHelperTest {

    private final BookmarkDbHelper db = new BookmarkDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void aSavedJokeIsFoundByItsTextAndASavedImageByItsAddress() {
        assertEquals(0, db.countByTitle("Joke A"));
        db.insertBookmark(new Joke(5, "Joke A", "key2", null, 1));
        db.insertBookmark(new Joke(5, "gallery", "key1", "http://x/images/g01.png", 2));
        // The image row has title "gallery", so only the one text row matches "Joke A".
        assertEquals(1, db.countByTitle("Joke A"));
        assertEquals(1, db.countByThumbnail("http://x/images/g01.png"));
        assertEquals(0, db.countByThumbnail("http://x/images/g02.png"));
    }

    @Test
    public void listsHoldTheTextJokesOfOneCategoryOrAllWithTheirStoredIds() {
        db.insertBookmark(new Joke(7, "Joke A", "key2", null, 1));
        db.insertBookmark(new Joke(7, "Joke D", "key4", null, 1));
        db.insertBookmark(new Joke(7, "gallery", "key2", "http://x/images/g01.png", 2));

        List<Joke> key2 = db.getTextBookmarksByDesc("key2");
        assertEquals(1, key2.size());
        assertEquals("Joke A", key2.get(0).getTitle());
        // The row comes back with the database's id 1, not the 7 passed in, so stored ids are
        // assigned on insert.
        assertEquals(1, key2.get(0).getId());
        // The image row shares tag key2 but is left out, so the text lists select on the last
        // value as well as the tag.
        assertEquals(2, db.getTextBookmarks().size());
        assertEquals(0, db.getTextBookmarksByDesc("key3").size());
    }

    @Test
    public void deleteRemovesOnlyTheRowWithTheStoredIdOfTheJoke() {
        db.insertBookmark(new Joke(0, "Joke A", "key2", null, 1));
        db.insertBookmark(new Joke(0, "Joke B", "key2", null, 1));
        // A Joke built with id 0 matches no stored row, so nothing is deleted even though its
        // title matches.
        db.deleteBookmark(new Joke(0, "Joke B", "key2", null, 1));
        assertEquals(2, db.getTextBookmarks().size());

        // A Joke read back from the list carries its stored id, so deleting it removes exactly
        // that row.
        db.deleteBookmark(db.getTextBookmarks().get(0));
        assertEquals(0, db.countByTitle("Joke A"));
        assertEquals(1, db.countByTitle("Joke B"));
    }
}
