/*
 * Exercises AppRepository's stored search words and its dynamic-URL request. Each list keeps at
 * most five distinct words, newest first, and the local and remote lists are separate. For the
 * request, a throwaway local HTTP server replies, and the repository moves "data" to the top level
 * with "status" copied into it.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tellavex.model.SearchWord;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {
    /**
     * Reads one list, the local list when local is true and the other list when it is false, as
     * plain strings in stored order.
     */
    private static List<String> words(boolean local) {
        List<String> list = new ArrayList<>();
        for (SearchWord searchWord : AppRepository.getSearchWords(local)) {
            list.add(searchWord.word);
        }
        return list;
    }

    @Test
    public void keepsTheFiveNewestDistinctWordsPerList() {
        // Trace of the inserts: after a to f the list is f,e,d,c,b and a is dropped at the cap of
        // five. Inserting b again moves it to the front with no second copy, giving b,f,e,d,c.
        for (String word : new String[] {"a", "b", "c", "d", "e", "f", "b"}) {
            AppRepository.insertSearchWord(word, true);
        }
        assertEquals(List.of("b", "f", "e", "d", "c"), words(true));
        // Words inserted with true go to the local list only.
        assertTrue(words(false).isEmpty());

        AppRepository.removeSearchWord("f", true);
        assertEquals(List.of("b", "e", "d", "c"), words(true));
    }

    @Test
    public void liftsDataAndCopiesStatusFromTheServerReply() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"status\":\"0\",\"data\":{\"url\":\"u\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/event";
            // execute runs the call on this thread, so the body is ready as soon as it returns.
            String body = AppRepository.getInstance().loadDynamicUrl(url, "{}").execute().body().string();
            // The reply's data object {"url":"u"} comes back with status "0" added after url.
            assertEquals("{\"url\":\"u\",\"status\":\"0\"}", body);
        } finally {
            server.stop(0);
        }
    }
}
