/*
 * Exercises the request classes against a local HttpServer that records each request's method,
 * content type and body and answers every path with a one-element JSON array. Requests go through
 * CacheManager or RequestManager and report to observers run on the Robolectric main looper, so
 * each wait sleeps and drains the looper until a result arrives or about five seconds pass. The
 * tests cover caching of GET results, a pre-written cache file, form-encoded and multipart POSTs,
 * bitmap scaling, and failures from an error status or a stopped server.
 */
package es.renvara.android.tilib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import es.renvara.android.tilib.cache.CacheManager;
import es.renvara.android.tilib.remote.RequestResultInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTest {
	private HttpServer server;
	/**
	 * One entry per request that reached the server, added on the server's handler thread and so
	 * guarded by its own lock.
	 */
	private final List<String> received = new ArrayList<String>();
	/**
	 * Set by the observer that get() registers; null means no result yet.
	 */
	private RequestResultInfo info;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which uri() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (received) {
				received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
						+ "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			// Every request gets the same 200 response with a JSON array body, whatever its path.
			byte[] body = "[{\"a\":1}]".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private URI uri(String path) {
		return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	private RequestResultInfo get(Request request) throws InterruptedException {
		info = null;
		request.registerObserver((r, i) -> info = i);
		CacheManager.getInstance().get(request);
		// Up to 500 rounds of 10 ms, about five seconds; idling the main looper each round lets
		// the observer callback run.
		for (int i = 0; info == null && i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return info;
	}

	@Test
	public void jsonReachesTheListenerAndComesFromTheCacheTheSecondTime() throws Exception {
		// Two identical GETs, yet the check after the loop counts one server hit, so the second
		// result came from the cache.
		for (int i = 0; i < 2; i++) {
			final JSONRequest[] done = new JSONRequest[1];
			RequestManager.requestJSON((r, info) -> done[0] = (JSONRequest) r, uri("/list").toString(), null);
			for (int t = 0; done[0] == null && t < 500; t++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// an array comes wrapped under "data"
			assertEquals(1, done[0].getResult().getJSONArray("data").getJSONObject(0).getInt("a"));
		}
		assertEquals(1, received.size());
	}

	@Test
	public void aCachedFileIsTakenWithoutTheServer() throws Exception {
		JSONRequest request = new JSONRequest(uri("/kept"));
		// Places a file named by the request's cache identifier in the JVM temp directory as an
		// already cached result, so the request is answered from it.
		File kept = new File(System.getProperty("java.io.tmpdir"), request.getCacheIdentifier());
		Files.write(kept.toPath(), "{\"a\":2}".getBytes(StandardCharsets.UTF_8));
		try {
			assertTrue(get(request).isOk());
			assertEquals(2, request.getResult().getInt("a"));
			assertEquals(0, received.size());
		} finally {
			kept.delete();
		}
	}

	@Test
	public void postSendsItsDataEachTime() throws Exception {
		for (int i = 0; i < 2; i++) {
			JSONRequest post = new JSONRequest(uri("/save"), true, null, 0);
			post.addData("name", "a b");
			post.addData("ids", Arrays.asList("1", "2"));
			assertTrue(get(post).isOk());
		}
		assertEquals(2, received.size());
		String sent = received.get(1);
		assertTrue(sent, sent.startsWith("POST application/x-www-form-urlencoded"));
		// The space is form-encoded as +, and the list becomes repeated ids[] fields with the
		// brackets percent-encoded as %5B%5D.
		assertTrue(sent, sent.contains("name=a+b") && sent.contains("ids%5B%5D=1&ids%5B%5D=2"));
	}

	@Test
	public void multipartUploadsTheFile() throws Exception {
		File file = File.createTempFile("upload", ".png");
		Files.write(file.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
		// the response goes unread: three uploads show the connections are handed back all the same
		for (int i = 0; i < 3; i++) {
			MultipartRequest upload = new MultipartRequest(uri("/upload"));
			upload.setFileForUpload(file);
			assertTrue(get(upload).isOk());
		}
		// Index 2 is the third upload; each recorded entry holds the method and content type, then
		// the body.
		String sent = received.get(2);
		assertTrue(sent, sent.startsWith("POST multipart/form-data"));
		assertTrue(sent, sent.contains("name=\"newImage\"; filename=\"" + file.getName() + "\"")
				&& sent.contains("picture"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBitmapIsScaledToFitItsBoundsAndABodyThatIsNoImageGivesNone() {
		DownladLoadBitmapRequest image = new DownladLoadBitmapRequest(uri("/photo"));
		// A 400 by 200 bitmap bounded by 100 by 150: the width allows 0.25, the height 0.75, and
		// the smaller 0.25 gives 100 by 50.
		Bitmap scaled = image.scaleBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 150);
		assertEquals(Arrays.asList(100, 50), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
		// only the height bounded
		scaled = image.scaleBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 0, 100);
		assertEquals(Arrays.asList(200, 100), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
		image.setMaxWidth(100);
		// Bytes that don't decode as an image leave getBitmap() null rather than throwing.
		image.parseResult(new ByteArrayInputStream("no image".getBytes(StandardCharsets.UTF_8)));
		assertNull(image.getBitmap());
	}

	@Test
	public void aServerThatAnswersAnErrorOrCantBeReachedIsReportedAsFailed() throws Exception {
		server.createContext("/missing", exchange -> {
			// A 404 with length -1 sends no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		assertFalse(get(new JSONRequest(uri("/missing"))).isOk());
		// With the server stopped the next request can't connect, and that too must come back as
		// not OK.
		server.stop(0);
		assertFalse(get(new JSONRequest(uri("/gone"), false, null, 1)).isOk());
	}
}
