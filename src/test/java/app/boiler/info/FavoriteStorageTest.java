/*
 * Checks that favourites are kept per device and per user, that adding one twice is harmless, and
 * that removing it clears it for that user.
 */
package app.boiler.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStorageTest {

    @Test
    public void favouritesAreKeptPerUserUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteStorage.addFavorite(context, "FAV1", "ann@example.com");
        // The repeated add must not stop the later single remove from clearing the favourite
        // completely.
        FavoriteStorage.addFavorite(context, "FAV1", "ann@example.com");
        assertTrue(FavoriteStorage.isFavorite(context, "FAV1", "ann@example.com"));
        assertFalse(FavoriteStorage.isFavorite(context, "FAV1", "bob@example.com"));
        assertFalse(FavoriteStorage.isFavorite(context, "FAV2", "ann@example.com"));

        FavoriteStorage.removeFavorite(context, "FAV1", "ann@example.com");
        assertFalse(FavoriteStorage.isFavorite(context, "FAV1", "ann@example.com"));
    }
}
