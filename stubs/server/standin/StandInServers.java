package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the games and the ad wrapper talk to (the games' promotion, ad-network,
 * registration, leaderboard, achievement and resource-archive servers and the Cyleren ad server,
 * which answers its notifications with 204),
 * which this machine cannot reach. One small HTTP server on 127.0.0.1, started in-process; the JVM
 * settings http.proxyHost/http.proxyPort point the code's fixed http:// hosts at it, and https://
 * requests are sent to it as plain http through the same setting. Every answer is built from the
 * request; what the apps post is kept for their callers to read.
 */
public final class StandInServers
{
	/** The promotions it hands out in turn: id, name, description. */
	private static final String[][] PROMOTIONS = {
		{ "101", "Street Racer", "Race the city streets at night." },
		{ "102", "Pocket Chess", "Play chess against the phone." },
		{ "103", "Jungle Jump", "Jump from vine to vine." },
	};
	/** Files of the resource archive: the five archives the framework opens and the sounds. */
	public static final String[] ARCHIVES = { "cricket.mp3", "effects_vfx.mp3", "multitexture.mp3",
			"stadium.mp3", "extradata.mp3" };
	public static final String[] SOUNDS = { "bat_to_ball.mp3", "bowled.mp3", "cheer_for_6.mp3",
			"click_4.mp3", "menu_bg.mp3", "normal_crowd.mp3" };
	public static final int ARCHIVE_SIZE = 3000;

	/** The ad network the ad-network server answers: 2 (AdMob) or 6 (Smaato). */
	public static volatile int adNetwork = 2;
	/** When set, the resource archive is answered with 404. */
	public static volatile boolean archiveMissing;
	/** When set, promotion requests are answered with 500. */
	public static volatile boolean promotionFails;
	/** The Cyleren ad server's answer: "ad", "empty", "slow" (the ad after 3 s) or "down" (the connection is dropped). */
	public static volatile String cylerenAnswer = "ad";

	/** Every request, as "METHOD host/path?query". */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The forms posted, by path. */
	public static final Map<String, List<Map<String, String>>> forms = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** The "lastad" value of each promotion request. */
	public static final List<String> lastAds = new CopyOnWriteArrayList<String>();
	/** The notification URLs the ad wrapper sent, with their query. */
	public static final List<String> notifications = new CopyOnWriteArrayList<String>();

	private static final Map<String, int[]> scores = new LinkedHashMap<String, int[]>();
	private static HttpServer server;

	/** Starts the server once per JVM and points the proxy settings at it. */
	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", StandInServers::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new HttpsAsHttp() : null);
	}

	public static int port()
	{
		return server.getAddress().getPort();
	}

	/** A URL that reaches the server directly, for code that takes its URL as input. */
	public static String localUrl(String path)
	{
		return "http://127.0.0.1:" + port() + path;
	}

	/** Forgets what was recorded and puts the settings back to their defaults. */
	public static synchronized void reset()
	{
		adNetwork = 2;
		archiveMissing = false;
		promotionFails = false;
		cylerenAnswer = "ad";
		requests.clear();
		forms.clear();
		lastAds.clear();
		notifications.clear();
		synchronized (scores)
		{
			scores.clear();
		}
	}

	/** The last form posted to a path ending with the given name, or null. */
	public static Map<String, String> lastForm(String pathEnd)
	{
		for (Map.Entry<String, List<Map<String, String>>> e : forms.entrySet())
			if (e.getKey().endsWith(pathEnd) && !e.getValue().isEmpty())
				return e.getValue().get(e.getValue().size() - 1);
		return null;
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
		byte[] body = readAll(ex.getRequestBody());
		try
		{
			if (path.endsWith("/getPromotion.php"))
				promotion(ex, host, query);
			else if (path.startsWith("/igpromo/icons/"))
				reply(ex, 200, "image/png", icon(path));
			else if (path.endsWith("/get_ad.php"))
				reply(ex, 200, "text/plain", String.valueOf(adNetwork).getBytes());
			else if (path.endsWith("/registerapp.php") || path.endsWith("/post_achivement.php"))
			{
				keepForm(path, body);
				reply(ex, 200, "text/plain", "success".getBytes());
			}
			else if (path.endsWith("/getleaderboard.php"))
				reply(ex, 200, "application/json", leaderboard(keepForm(path, body)).getBytes());
			else if (path.endsWith(".zip"))
			{
				if (archiveMissing)
					reply(ex, 404, "text/plain", "no archive".getBytes());
				else
					reply(ex, 200, "application/zip", archive());
			}
			else if (path.endsWith("/adapi.php"))
				cylerenAd(ex, body);
			else if (host != null && host.contains("cyleren"))
			{
				notifications.add(path + (query == null ? "" : "?" + query));
				reply(ex, 204, "text/plain", new byte[0]);
			}
			else
				reply(ex, 404, "text/plain", ("unknown " + path).getBytes());
		}
		finally
		{
			ex.close();
		}
	}

	private static void promotion(HttpExchange ex, String host, String query) throws IOException
	{
		if (promotionFails)
		{
			reply(ex, 500, "text/plain", "promotion server error".getBytes());
			return;
		}
		String lastAd = "0";
		for (String part : URLDecoder.decode(query == null ? "" : query, "UTF-8").split("[?&]"))
			if (part.startsWith("lastad="))
				lastAd = part.substring("lastad=".length());
		lastAds.add(lastAd);
		int next = 0;
		for (int i = 0; i < PROMOTIONS.length; i++)
			if (PROMOTIONS[i][0].equals(lastAd))
				next = (i + 1) % PROMOTIONS.length;
		String[] p = PROMOTIONS[next];
		String answer = p[0] + "~" + p[1] + "~http://" + host + "/igpromo/icons/" + p[0] + ".png~" + p[2]
				+ "~http://" + host + "/games/" + p[0] + "~";
		reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] icon(String path) throws IOException
	{
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x3949ab));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String leaderboard(Map<String, String> form)
	{
		StringBuilder json = new StringBuilder("[");
		synchronized (scores)
		{
			scores.put(form.get("fbid"), new int[] { parse(form.get("games")), parse(form.get("wins")) });
			List<Map.Entry<String, int[]>> top = new ArrayList<Map.Entry<String, int[]>>(scores.entrySet());
			Collections.sort(top, (a, b) -> b.getValue()[1] - a.getValue()[1]);
			for (int i = 0; i < top.size() && i < 10; i++)
			{
				Map.Entry<String, int[]> e = top.get(i);
				json.append(i > 0 ? "," : "").append("{\"fbid\":\"").append(e.getKey())
						.append("\",\"games\":").append(e.getValue()[0])
						.append(",\"wins\":").append(e.getValue()[1]).append("}");
			}
		}
		return json.append("]").toString();
	}

	private static int parse(String number)
	{
		try
		{
			return Integer.parseInt(number);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static byte[] archive() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : ARCHIVES)
		{
			zip.putNextEntry(new ZipEntry(name));
			for (int i = 0; i < ARCHIVE_SIZE; i++)
				zip.write(i % 251);
			zip.closeEntry();
		}
		for (String name : SOUNDS)
		{
			zip.putNextEntry(new ZipEntry(name));
			zip.write(("placeholder sound " + name).getBytes());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void cylerenAd(HttpExchange ex, byte[] body) throws IOException
	{
		keepForm(ex.getRequestURI().getPath(), body);
		if (cylerenAnswer.equals("down"))
			throw new IOException("ad server down");
		if (cylerenAnswer.equals("slow"))
		{
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
		}
		String page = "";
		if (!cylerenAnswer.equals("empty"))
			page = "<html><body><h1>Stand-in ad</h1><p>" + ex.getRequestURI().getRawQuery() + "</p>"
					+ "<script>CylerenAdControllerInterface.showSkipPage();</script></body></html>";
		ex.getResponseHeaders().add("X-CYLEREN-CONTEXT", "ctx-" + requests.size());
		reply(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> keepForm(String path, byte[] body) throws IOException
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		forms.computeIfAbsent(path, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(form);
		return form;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Sends https:// requests as http:// through the proxy setting, since this server has no TLS. */
	private static final class HttpsAsHttp extends URLStreamHandler
	{
		@Override
		protected URLConnection openConnection(URL u) throws IOException
		{
			return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
		}
	}
}
