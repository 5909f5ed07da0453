/*
 * Runs the app's server calls end to end against the shared LocalAppServer, with request bodies
 * built the way the app's callers build them. Before each test the server is reset, its URL is set
 * in the kidsworld.server property and a fresh RetrofitServices is built. Helpers log in, create
 * profiles and list them. The tests cover accounts, profiles and attendance, search and best
 * towns, purchase validation and restore, encrypted file download with resume, and reward games
 * through AppRepository's asynchronous callbacks.
 */
package Bluepin.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.CryptoUtil;
import app.remote.AppRepository;
import app.remote.LocalAppServer;
import app.util.AppUtils;
import com.tellavex.model.Reward;
import com.tellavex.model.RewardGame;
import media.stream.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The app's server calls (RetrofitServices, with the bodies their callers build) against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * Each test gets a fresh directory, deleted afterwards, for the resumed download's target
     * file.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private LocalAppServer server;
    private RetrofitServices api;

    @Before
    public void start() throws Exception {
        // The server instance is shared across tests, so it is reset before every test to start
        // from its initial data.
        server = LocalAppServer.shared();
        server.reset();
        System.setProperty("kidsworld.server", server.url());
        // Built after the property is set, so these services point at the local server.
        api = new RetrofitServices();
    }

    @After
    public void signOut() {
        // The reward test stores a token in the static session. Overwriting it here keeps that
        // token out of later tests.
        AppUtils.UserSession.setAccountToken("");
    }

    /** SignUpAndLogin.requestAccountToken: encrypted {userid, client_id}, encrypted answer. */
    private JSONObject login(String userId) throws Exception {
        // The request and the reply are both encrypted with CryptoUtil. The reply is decrypted
        // before it is parsed.
        String body = CryptoUtil.encryptString(new JSONObject().put("userid", userId).put("client_id", "device1").toString());
        return new JSONObject(CryptoUtil.decryptString(api.getAccountCreateApi().requestAccountCreate(body).execute().body()));
    }

    private String token(String userId) throws Exception {
        return login(userId).getJSONObject("data").getString("account_token");
    }

    /** SettingFirstUserData.createProfile, then the id LoginFlowManager.fetchAccountInfo's list gives. */
    private String createProfile(String token, String birthday) throws Exception {
        // The create reply is ignored. The profile id is taken from the first entry of the list
        // reply, which is the new profile on the fresh accounts these tests use.
        api.getProfileCreateApi().requestProfileCreate(new JSONObject().put("given_name", "하늘").put("sur_name", "김")
                .put("gender", "F").put("birthday", birthday).put("character", "kidscharacter_ryan")
                .put("account_token", token).put("client_id", "device1").toString()).execute();
        return profiles(token).getJSONObject("data").getJSONArray("profiles").getJSONObject(0).getString("profile_uuid");
    }

    /**
     * Unlike the account calls, profile calls send and receive plain JSON.
     */
    private JSONObject profiles(String token) throws Exception {
        return new JSONObject(api.getProfileListApi().requestProfileList(
                new JSONObject().put("account_token", token).put("client_id", "device1").toString()).execute().body());
    }

    @Test
    public void loginMakesAnAccountOnceAndUnlinkRemovesIt() throws Exception {
        JSONObject first = login("4242").getJSONObject("data");
        JSONObject again = login("4242").getJSONObject("data");
        assertTrue(first.getBoolean("is_new"));
        assertFalse(again.getBoolean("is_new"));
        // The same userid gives the same token on a second login, with is_new true the first time
        // and false the second.
        assertEquals(first.getString("account_token"), again.getString("account_token"));

        // Account deletion takes the same encrypted body as login. After it, logging in again is
        // expected to create a new account.
        String unlink = CryptoUtil.encryptString(new JSONObject().put("userid", "4242").put("client_id", "device1").toString());
        assertEquals(0, new JSONObject(CryptoUtil.decryptString(api.getAccountDeleteApi().requestAccountDelete(unlink).execute().body())).getInt("status"));
        assertTrue(login("4242").getJSONObject("data").getBoolean("is_new"));
    }

    @Test
    public void profileListHoldsTheCreatedProfileAndItsAttendance() throws Exception {
        String token = token("7");
        // A fresh account has no profiles, so the list reply's data field is null.
        assertTrue(profiles(token).isNull("data"));
        String uuid = createProfile(token, "2021-05-05");

        JSONObject attended = new JSONObject(api.getProfileAttendanceApi().requestProfileAttendance(
                new JSONObject().put("profile_uuid", uuid).put("timezone", "KST").put("client_id", "device1").toString()).execute().body());
        // One attendance call is expected to give a score of 10. The list then shows the same
        // score and the name as sur_name followed by given_name.
        assertEquals(10, attended.getJSONObject("data").getInt("attendance_score"));

        JSONObject profile = profiles(token).getJSONObject("data").getJSONArray("profiles").getJSONObject(0);
        assertEquals("김하늘", profile.getString("name"));
        assertEquals(10, profile.getInt("attendance_score"));
        // An unknown token gets status 10101 instead of a data object.
        assertEquals(10101, profiles("no-such-token").getInt("status"));
    }

    @Test
    public void searchAndBestTownsComeFromTheCatalogueAndUse() throws Exception {
        String body = new JSONObject().put("keyword", "바다").put("client_id", "device1").toString();
        // One keyword body drives both searches. Total search is expected to find one town and
        // three contents, and the video search two contents.
        JSONObject search = new JSONObject(api.getTotalSearchApi().requestTotalSearch("30", body).execute().body())
                .getJSONObject("data").getJSONObject("search");
        assertEquals(1, search.getJSONObject("town").getInt("total_count"));
        assertEquals(3, search.getJSONObject("contents").getInt("total_count"));
        JSONObject videos = new JSONObject(api.getVideoSearchApi().requestVideoSearch("0", "10", body).execute().body())
                .getJSONObject("data").getJSONObject("search").getJSONObject("contents");
        assertEquals(2, videos.getInt("total_count"));

        // NDKActivity.SendViewContents: ChargingTimer's records of contents used
        api.getContentsUsedApi().requestUsedContents(new JSONObject().put("client_id", "device1").put("list", new JSONArray()
                .put(new JSONObject().put("content", "kbsch_dino_s1_movie01.mp4").put("coin", 0).put("client_id", "device1")
                        .put("store", "google").put("datetime", "1700000000"))).toString()).execute();
        // After one usage record for kbsch_dino_s1_movie01.mp4, the best list is expected to rank
        // kbsch_dino_s1 first.
        JSONArray best = new JSONObject(api.getBestRecommendApi().requestBestRecommend(
                new JSONObject().put("client_id", "device1").toString()).execute().body()).getJSONArray("data");
        assertEquals("kbsch_dino_s1", best.getJSONObject(0).getString("town_key"));
    }

    /**
     * For calls whose reply is encrypted: the call runs synchronously, and the body is decrypted
     * before it is parsed.
     */
    private JSONObject sealedCall(Call<String> call) throws Exception {
        return new JSONObject(CryptoUtil.decryptString(call.execute().body()));
    }

    @Test
    public void aPurchaseCountsOnlyWhenTheStoreHasIt() throws Exception {
        String token = token("9");
        // PurchaseManager.onPurchaseResult's body, encrypted by PassManager.validatePurchase
        String purchase = CryptoUtil.encryptString(new JSONObject().put("account_token", token).put("client_id", "device1")
                .put("package", "com.tellavex.kidsworldforgoogleplay").put("product_id", "kbsch_starpass").put("receipt_data", "token-1").toString());
        // The payment status body carries only the account and the device, and it is encrypted
        // like the purchase body.
        String status = CryptoUtil.encryptString(new JSONObject().put("account_token", token).put("client_id", "device1").toString());
        // Before the local server knows this product and token pair, validation returns 10140 and
        // the account lists no payments.
        assertEquals(10140, sealedCall(api.getGoogleSubscriptionApi().requestGoogleSubscription(purchase)).getInt("status"));
        assertEquals(0, sealedCall(api.getPaymentStatusApi().requestPaymentStatus(status)).getJSONObject("data").getJSONArray("payments").length());

        // Once the pair is registered, the same body validates with status 0. The recorded
        // payment's pass_type is kbsch_pass, not the product id.
        server.registerPlayPurchase("kbsch_starpass", "token-1");
        assertEquals(0, sealedCall(api.getGoogleSubscriptionApi().requestGoogleSubscription(purchase)).getInt("status"));
        JSONArray payments = sealedCall(api.getPaymentStatusApi().requestPaymentStatus(status)).getJSONObject("data").getJSONArray("payments");
        assertEquals("kbsch_pass", payments.getJSONObject(0).getString("pass_type"));

        // another account restoring the same purchase (PurchaseManager.onSubscriptionsQueried)
        String restore = CryptoUtil.encryptString(new JSONObject().put("account_token", token("10")).put("client_id", "device2")
                .put("package", "com.tellavex.kidsworldforgoogleplay").put("receipt_list", new JSONArray()
                        .put(new JSONObject().put("product_id", "kbsch_starpass").put("receipt_data", "token-1"))).toString());
        // The restore reply holds one status per receipt. The token already used by the first
        // account is expected to give 10141 for the second account.
        assertEquals(10141, sealedCall(api.getGoogleSubscriptionRestoreApi().requestGoogleSubscriptionRestore(restore))
                .getJSONArray("data").getJSONObject(0).getInt("status"));
    }

    @Test
    public void townFilesAndResumedContentDownloadsComeFromTheContentFolder() throws Exception {
        // DownloadManager: "kakaokids/resource/" + the town's download url; the file is encrypted
        byte[] sealed = api.getFileDownloadApi().downloadFile("kakaokids/resource/data/contents/daekyoch_story_s1/daekyoch_story_s1.json").execute().body().bytes();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // The body is read whole as bytes, then decrypted through CryptoUtil's stream wrapper
        // before the JSON is parsed.
        try (InputStream in = CryptoUtil.inputsreamcrypt(new ByteArrayInputStream(sealed))) {
            in.transferTo(plain);
        }
        // Index 1 of contents is the movie entry whose download_url the resumed download uses.
        JSONObject movie = new JSONObject(plain.toString("UTF-8")).getJSONArray("contents").getJSONObject(1);
        assertEquals("movieplayer", movie.getString("touch_action"));
        // The expected bytes are read from the server's data folder, relative to the working
        // directory.
        byte[] expected = Files.readAllBytes(new File("stubs/host/server-data/content/daekyoch_story_s1_movie01.mp4").toPath());

        // VideoView_K's DownloadTask retrying after 100 bytes had arrived (zeros here, so the
        // result shows that the server sent only the rest of the file)
        File target = new File(folder.getRoot(), "movies/movie01.mp4");
        DownloadTask task = new DownloadTask(movie.getString("download_url"), target, RuntimeEnvironment.getApplication());
        task.setListener(new DownloadTask.DownloadListener() {
            public void onProgress(float progress, long contentLength, long currentSize) {}
            public void onDownloadReady(DownloadTask downloadTask) {}
            public void onComplete(String path, boolean fullyFinished) {}
            public boolean isActive() { return true; }
            public void onError(int errorCode, boolean errorReported) {}
        });
        // 100 bytes are written to the .temp file next to the target, and resumed is set. The task
        // then counts those bytes as already received.
        Files.write(new File(target.getPath() + ".temp").toPath(), new byte[100]);
        task.resumed = true;
        // The file is checked right after this call returns, so the test expects the download to
        // finish inside it.
        task.download(true);

        // Expected result: 100 zero bytes, then the source from offset 100 on. For example, with a
        // 1,000-byte movie, bytes 0–99 are 0 and bytes 100–999 match the file.
        byte[] resumed = Arrays.copyOf(new byte[100], expected.length);
        System.arraycopy(expected, 100, resumed, 100, expected.length - 100);
        assertArrayEquals(resumed, Files.readAllBytes(target.toPath()));
    }

    /** An AppRepository call (enqueued; its callback runs on the main looper) and its answer. */
    private static <T> T answer(java.util.function.Consumer<Callback<T>> call) throws Exception {
        final List<T> got = new ArrayList<>();
        call.accept(new Callback<T>() {
            public void onResponse(Call<T> c, Response<T> response) { got.add(response.body()); }
            public void onFailure(Call<T> c, Throwable t) { throw new AssertionError(t); }
        });
        // Polls up to 500 times, 10 ms apart (about five seconds), and idles the main looper each
        // time so the callback delivered there can run. A failure callback turns into an
        // AssertionError.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no answer arrived in time, got is empty and get(0) throws, which fails the test.
        return got.get(0);
    }

    @Test
    public void rewardGamesSpendTodaysGamesAndEarnMileage() throws Exception {
        AppUtils.UserSession.setAccountToken(token("12"));
        // Three reward games each return status 0. A fourth is expected to return 10160.
        for (int game = 0; game < 3; game++)
            assertEquals(0, this.<RewardGame>answer(cb -> AppRepository.getInstance().loadRewardGame(cb)).getStatus());
        assertEquals(10160, this.<RewardGame>answer(cb -> AppRepository.getInstance().loadRewardGame(cb)).getStatus());

        // After the three games the reward shows 30 mileage (3 games × 10), a game count of 0 and
        // level 1.
        Reward reward = answer(cb -> AppRepository.getInstance().loadReward(cb));
        assertEquals(30, reward.getMileage());
        assertEquals(0, reward.getGame_cnt());
        assertEquals(1, reward.getLevel());
    }
}
