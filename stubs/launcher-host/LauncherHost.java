/*
 * Stand-in for the launcher host (not the real host): a small HTTP server for trying the launcher
 * on this machine. It serves the game list page at /page/launcher.php and each game's download.
 * The games come from a folder: a sub-folder NAME-VERSION is served as a zip of its files at
 * /games/NAME-VERSION.zip, a plain file NAME-VERSION.EXT as it is at /games/NAME-VERSION.EXT.
 *
 * Run: java stubs/launcher-host/LauncherHost.java GAMES_FOLDER PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LauncherHost {

	private static File gamesFolder;

	public static void main(String[] args) throws IOException {
		gamesFolder = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/page/launcher.php", exchange -> send(exchange, "text/html; charset=utf-8", page().getBytes(StandardCharsets.UTF_8)));
		server.createContext("/games/", LauncherHost::download);
		server.start();
		System.out.println("Launcher host stand-in on http://127.0.0.1:" + args[1] + " serving " + gamesFolder.getAbsolutePath());
	}

	/** NAME -> file or folder NAME-VERSION[.EXT]; of several versions the last in name order is served. */
	private static Map<String, File> games() {
		Map<String, File> games = new TreeMap<>();
		File[] files = gamesFolder.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String base = f.isDirectory() ? f.getName() : f.getName().replaceFirst("\\.[^.]*$", "");
			int dash = base.lastIndexOf('-');
			if (dash > 0) {
				games.put(base.substring(0, dash), f);
			}
		}
		return games;
	}

	private static String page() {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Spiele</title>\n"
				+ "<style>button{display:block;width:200px;margin:4px}button.active{font-weight:bold;background:#9cf}</style>\n"
				+ "<script>function select(btn){var all=document.getElementsByTagName('button');"
				+ "for(var i=0;i<all.length;i++){all[i].className='game';}btn.className='game active';app.HandleClick();}</script>\n"
				+ "</head><body><h1>Spiele</h1>\n");
		boolean first = true;
		for (Map.Entry<String, File> game : games().entrySet()) {
			String name = game.getKey();
			String file = game.getValue().getName() + (game.getValue().isDirectory() ? ".zip" : "");
			String version = file.substring(name.length() + 1).replaceFirst("\\.[^.]*$", "");
			html.append("<button id=\"btn_").append(name).append("\" class=\"game").append(first ? " active" : "")
					.append("\" onclick=\"select(this)\">").append(name).append("</button>\n")
					.append("<p id=\"").append(name).append("_version\">Version ").append(version).append("</p>\n")
					.append("<p id=\"").append(name).append("_path\" style=\"display:none\">/games/").append(file).append("</p>\n");
			first = false;
		}
		return html.append("</body></html>\n").toString();
	}

	private static void download(HttpExchange exchange) throws IOException {
		String requested = exchange.getRequestURI().getPath().substring("/games/".length());
		for (File f : games().values()) {
			if (f.isFile() && f.getName().equals(requested)) {
				send(exchange, "application/octet-stream", Files.readAllBytes(f.toPath()));
				return;
			}
			if (f.isDirectory() && (f.getName() + ".zip").equals(requested)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					addToZip(zip, f, "");
				}
				send(exchange, "application/zip", bytes.toByteArray());
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File f : folder.listFiles()) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
