/*
 * Stand-in for the app's image-update server, which can't be had here. It speaks the protocol that
 * DAHelper uses, from the zips in a folder laid out as <folder>/<locale>/<version>.zip:
 *   POST /<locale>/DizionarioAlimentare/Mobile/Mobile.aspx, form field d = the app's image version:
 *        answers "OK|<newest version held>|<bytes of the versions newer than d>".
 *   GET  /<locale>/DizionarioAlimentare/Mobile/file/Img/<version>.zip: that zip, with its length.
 * Start: java stubs/updateserver/UpdateServer.java <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			File locale = new File(folder, path.length > 1 ? path[1] : "");
			if(path[path.length - 1].equals("Mobile.aspx"))
				answerVersion(exchange, locale);
			else
				send(exchange, new File(locale, path[path.length - 1]));
		});
		server.start();
		System.out.println("Update server on http://localhost:" + port + ", serving " + folder);
	}

	private static int version(File zip)
	{
		return Integer.parseInt(zip.getName().replace(".zip", ""));
	}

	private static void answerVersion(HttpExchange exchange, File locale) throws IOException
	{
		int asked = 0;
		for(String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			if(field.startsWith("d="))
				asked = Integer.parseInt(URLDecoder.decode(field.substring(2), StandardCharsets.UTF_8));
		int newest = 0;
		long bytes = 0;
		File[] zips = locale.listFiles((dir, name) -> name.matches("\\d+\\.zip"));
		for(File zip : zips == null ? new File[0] : zips)
		{
			newest = Math.max(newest, version(zip));
			if(version(zip) > asked)
				bytes += zip.length();
		}
		byte[] body = ("OK|" + newest + "|" + bytes).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		write(exchange, body);
	}

	private static void send(HttpExchange exchange, File zip) throws IOException
	{
		if(!zip.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, zip.length());
		write(exchange, Files.readAllBytes(zip.toPath()));
	}

	private static void write(HttpExchange exchange, byte[] body) throws IOException
	{
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
