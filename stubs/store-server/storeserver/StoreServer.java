// Stand-in for the app's package store server: serves answers computed from the data folder
// beside it (data/packages.tsv plus data/<code>/ with thumb.png, preview.png and files/).
// Run alone: java stubs/store-server/storeserver/StoreServer.java [port] [dataDir]
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {
	static final int PAGE_SIZE = 3;
	static final String PREFIX = "/store/v2/";

	private final HttpServer server;
	private final File dataDir;

	private StoreServer(HttpServer server, File dataDir) {
		this.server = server;
		this.dataDir = dataDir;
	}

	public static StoreServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StoreServer store = new StoreServer(server, dataDir);
		server.createContext(PREFIX, store::handle);
		server.start();
		return store;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String address() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			String[] parts = path.split("/");
			String type = "application/octet-stream";
			byte[] body = null;
			boolean ok = ex.getRequestMethod().equals("GET") && !path.contains("..");
			if (ok && parts.length == 3 && parts[0].equals("files")) {
				File f = new File(dataDir, parts[1] + "/" + parts[2]);
				if (f.isFile())
					body = Files.readAllBytes(f.toPath());
				if (parts[2].endsWith(".png"))
					type = "image/png";
			} else if (ok && parts.length == 2 && parts[0].equals("zip") && parts[1].endsWith(".zip")) {
				File dir = new File(dataDir, parts[1].substring(0, parts[1].length() - 4) + "/files");
				if (dir.isDirectory())
					body = zip(dir);
				type = "application/zip";
			} else if (ok && parts.length == 2 && parts[1].matches("[1-9][0-9]{0,5}")) {
				String json = page(parts[0], Integer.parseInt(parts[1]));
				if (json != null)
					body = json.getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			boolean found = body != null;
			if (!found) {
				type = "text/plain; charset=utf-8";
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	/** One page of a tab as a JSON array, or null for an unknown tab. */
	private String page(String tab, int page) throws IOException {
		int only = List.of("head", "body", "background", "object").indexOf(tab) + 1;
		if (only == 0 && !tab.equals("all") && !tab.equals("other"))
			return null;
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, "packages.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length < 6)
				continue;
			int cat = Integer.parseInt(f[1].trim());
			if (tab.equals("all") || (tab.equals("other") ? cat == 5 || cat == 6 : cat == only))
				rows.add(f);
		}
		rows.sort(Comparator.comparingInt(f -> Integer.parseInt(f[0].trim())));
		String[] names = {"id", "category_id", "code", "price", "title", "description", "thumbnail", "preview", "file"};
		StringBuilder sb = new StringBuilder("[");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			String[] f = rows.get(i);
			String code = f[2].trim();
			String[] values = {f[0].trim(), f[1].trim(), code, f[3].trim(), f[4], f[5],
				address() + "files/" + code + "/thumb.png", address() + "files/" + code + "/preview.png",
				address() + "zip/" + code + ".zip"};
			sb.append(sb.length() > 1 ? ",{" : "{");
			for (int j = 0; j < names.length; j++)
				field(sb.append(j > 0 ? "," : ""), names[j], values[j]);
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static void field(StringBuilder sb, String name, String value) {
		sb.append('"').append(name).append("\":\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			File[] files = dir.listFiles(File::isFile);
			Arrays.sort(files);
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/store-server/data");
		StoreServer store = start(port, dataDir);
		System.out.println(store.address());
	}
}
