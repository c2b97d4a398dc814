package com.iflytek.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the humming search server that HummingUrlBuilder's URL names. It takes the POSTed
 * AMR-NB recording with the query t, appid and sid, where sid is Base64 ('+' sent as '-') of
 * AES/ECB/PKCS5 over "appid|t|subscriber", keyed by the sign prefix plus the last three
 * characters of t. A bad sign is refused with 403, an upload that is not AMR with 400.
 * Otherwise it answers the song-list XML that HummingSearchResultParser reads, from the
 * catalogue songs.txt beside this file ("song|singer" a line): sound frames are the speech frames
 * (modes 0..7) in runs longer than the encoder's DTX hangover (a run of that length or shorter
 * is what a DTX encoder sends before it finds silence); none give no items, otherwise three
 * songs in catalogue order starting at index (sound frames mod catalogue size).
 */
public final class HummingServer {
	public static final String PATH = "/SearchService/HummingServer/";
	/** Storage-format frame size (header byte included) by frame type; -1: not AMR-NB. */
	private static final int[] FRAME_SIZE = { 13, 14, 16, 18, 20, 21, 27, 32, 6, -1, -1, -1, -1, -1, -1, 1 };
	private static final int HANGOVER = 7;
	private static final byte[] MAGIC = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

	private final String appId;
	private final String signKey;
	private final List<String[]> songs = new ArrayList<String[]>();
	private final HttpServer server;

	public HummingServer(String appId, String signKey) throws IOException {
		this.appId = appId;
		this.signKey = signKey;
		for (String line : Files.readAllLines(Paths.get("stubs/java/com/iflytek/stubs/songs.txt"))) {
			if (line.contains("|")) {
				songs.add(line.split("\\|", 2));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		int code = 200;
		byte[] answer = new byte[0];
		int sound = soundFrames(body);
		if (!signed(query.get("appid"), query.get("t"), query.get("sid"))) {
			code = 403;
		} else if (sound < 0) {
			code = 400;
		} else {
			answer = answer(sound).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	private boolean signed(String appid, String t, String sid) {
		if (!appId.equals(appid) || t == null || t.length() < 3 || sid == null) {
			return false;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] key = (signKey + t.substring(t.length() - 3)).getBytes(StandardCharsets.UTF_8);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(sid.replace('-', '+'))),
					StandardCharsets.UTF_8);
			String[] parts = plain.split("\\|");
			return parts.length == 3 && parts[0].equals(appid) && parts[1].equals(t) && parts[2].length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** Sound frames of an AMR-NB upload (magic, frames, then only zeros), or -1 if it is none. */
	private static int soundFrames(byte[] amr) {
		if (amr.length < MAGIC.length) {
			return -1;
		}
		for (int i = 0; i < MAGIC.length; i++) {
			if (amr[i] != MAGIC[i]) {
				return -1;
			}
		}
		int sound = 0, run = 0, pos = MAGIC.length;
		while (pos < amr.length && !zerosFrom(amr, pos)) {
			int type = (amr[pos] >> 3) & 0x0f;
			int size = FRAME_SIZE[type];
			if ((amr[pos] & 0x83) != 0 || size < 0 || pos + size > amr.length) {
				return -1;
			}
			pos += size;
			if (type <= 7) {
				run++;
			} else {
				sound += run > HANGOVER ? run : 0;
				run = 0;
			}
		}
		return sound + (run > HANGOVER ? run : 0);
	}

	private static boolean zerosFrom(byte[] data, int pos) {
		for (int i = pos; i < data.length; i++) {
			if (data[i] != 0) {
				return false;
			}
		}
		return true;
	}

	private String answer(int sound) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><items>");
		for (int i = 0; sound > 0 && i < Math.min(3, songs.size()); i++) {
			String[] song = songs.get((sound + i) % songs.size());
			xml.append("<item><confindence>").append(90 - 10 * i).append("</confindence><singername>")
					.append(song[1]).append("</singername><songname>").append(song[0])
					.append("</songname></item>");
		}
		return xml.append("</items></result>").toString();
	}
}
