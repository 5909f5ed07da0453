/*
 * Runs FavoriteManager's favourite sync against the shared LocalAppServer, with
 * NDKActivity.m_retrofit as the client. After login and profile creation, it toggles one town's
 * favourite, waits for the upload, and confirms the town on the server. It then clears the
 * profile's favourites locally, writes a different last timestamp and calls checkRemoteUpdate,
 * expecting the town to come back. signOut resets the static session and the manager's profile id.
 */
package app.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import Bluepin.lib.NDKActivity;
import app.core.CryptoUtil;
import app.core.StorageUtil;
import app.model.ChannelItem;
import app.remote.LocalAppServer;
import app.util.AppUtils;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FavoriteManager's sync against the local server: what one device pushes, another download brings back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerServerTest {
    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), and idles the main looper between
     * checks so posted callbacks run. The final assertTrue fails the test if the condition never
     * held.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the server's list with a direct synchronous call, apart from FavoriteManager. The
     * favorite_list object is keyed by town key, as the has() check relies on.
     */
    private static JSONObject serverFavorites(String uuid) throws Exception {
        return new JSONObject(NDKActivity.m_retrofit.getFavoriteGetApi().requestFavoriteGet(new JSONObject().put("client_id", "c")
                .put("profile_uuid", uuid).put("account_token", AppUtils.UserSession.getAccountToken()).toString()).execute().body())
                .getJSONObject("data").getJSONObject("favorite_list");
    }

    @After
    public void signOut() {
        AppUtils.UserSession.setAccountToken("");
        AppUtils.UserSession.setActiveProfileId("");
        FavoriteManager.getInstance().setProfileId("");
    }

    @Test
    public void favouritesGoUpToTheServerAndComeBackDown() throws Exception {
        LocalAppServer.shared().reset();
        NDKActivity.BSC_Activity = null; // else the new activity keeps an earlier test's helpers
        NDKActivity.BSC_Activity = Robolectric.buildActivity(NDKActivity.class).setup().get();
        // The login body and reply are encrypted, and the token is read from the decrypted reply.
        String login = CryptoUtil.encryptString(new JSONObject().put("userid", "88").put("client_id", "c").toString());
        String token = new JSONObject(CryptoUtil.decryptString(NDKActivity.m_retrofit.getAccountCreateApi().requestAccountCreate(login)
                .execute().body())).getJSONObject("data").getString("account_token");
        NDKActivity.m_retrofit.getProfileCreateApi().requestProfileCreate(new JSONObject().put("given_name", "별")
                .put("account_token", token).put("client_id", "c").toString()).execute();
        // This list call sends only the token. The first profile is the one just created on the
        // fresh account.
        String uuid = new JSONObject(NDKActivity.m_retrofit.getProfileListApi().requestProfileList(new JSONObject()
                .put("account_token", token).toString()).execute().body()).getJSONObject("data").getJSONArray("profiles")
                .getJSONObject(0).getString("profile_uuid");
        // Token and profile id go into the static session, which signOut resets after the test.
        AppUtils.UserSession.setAccountToken(token);
        AppUtils.UserSession.setActiveProfileId(uuid);

        // the favourite button of a town, pressed while the profile's first sync is on its way
        FavoriteManager favorites = FavoriteManager.getInstance();
        // The manager is a singleton, so its profile id is reset in signOut.
        favorites.setProfileId(uuid);
        ChannelItem town = new ChannelItem();
        town.parse(new JSONObject().put("town_key", "kbsch_dino_s1"));
        // A plain View built on the activity is passed in as the pressed button.
        favorites.toggleFavorite(town, new View(NDKActivity.BSC_Activity));
        // Done when the profile's pending change entry is empty and its _last_update_timestamp
        // entry is not, both in the favorite_changedata preferences.
        await(() -> StorageUtil.getPreferences(uuid, "favorite_changedata").isEmpty()
                && !StorageUtil.getPreferences(uuid + "_last_update_timestamp", "favorite_changedata").isEmpty());
        assertTrue(serverFavorites(uuid).has("kbsch_dino_s1"));

        // a device without it, whose last timestamp differs from the server's, downloads it
        favorites.removeAllForProfile(uuid);
        StorageUtil.writePreferences(uuid + "_last_update_timestamp", "1", "favorite_changedata");
        favorites.checkRemoteUpdate();
        // Fails the test unless the downloaded list restores the town within about five seconds.
        await(() -> favorites.isFavorite("kbsch_dino_s1"));
    }
}
