package com.iflytek.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the online recognition server that WuXianCityMscConfig's URL names. It takes the
 * POST of HttpMscEngine: the init parameters and the session parameters, a line each, then raw
 * L16 PCM. No recogniser can be had, so it reads the non-zero bytes of the audio as UTF-8 text.
 * It answers by the session parameters: rst=json (sms) JSON {"text": ...}; vascn=flight the
 * semantic XML with returncode, returndesc, sessionid (wlcsessionid if sent, else a new one) and
 * the slots begincity, endcity, datetime from words like 3月20号从北京到合肥 (0000 all slots,
 * 0001 some, 0003 none); other scenes the text. No text: an empty answer.
 */
public final class RecognitionServer {
	private static final Pattern DATE = Pattern.compile("\\d+月\\d+[号日]");
	private static final Pattern FROM = Pattern.compile("从(\\p{IsHan}+?)(?=到|$)");
	private static final Pattern TO = Pattern.compile("到(\\p{IsHan}+)");

	private final HttpServer server;
	private int sessions = 0;
	/** The session parameters and the audio length of the last request. */
	public volatile String lastSessionParam;
	public volatile int lastAudioBytes;

	public RecognitionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/VocAsit.htm";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte body[] = ex.getRequestBody().readAllBytes();
		int initEnd = indexOf(body, 0);
		int paramEnd = indexOf(body, initEnd + 1);
		if (initEnd < 0 || paramEnd < 0) {
			reply(ex, 400, "");
			return;
		}
		lastSessionParam = new String(body, initEnd + 1, paramEnd - initEnd - 1, StandardCharsets.UTF_8);
		lastAudioBytes = body.length - paramEnd - 1;
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : lastSessionParam.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int i = paramEnd + 1; i < body.length; i++) {
			if (body[i] != 0) {
				text.write(body[i]);
			}
		}
		String words = text.toString(StandardCharsets.UTF_8);
		if (words.isEmpty()) {
			reply(ex, 200, "");
		} else if ("json".equals(params.get("rst"))) {
			reply(ex, 200, "{\"text\":\"" + words.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else if ("flight".equals(params.get("vascn"))) {
			reply(ex, 200, flight(words, params.get("wlcsessionid")));
		} else {
			reply(ex, 200, words);
		}
	}

	private synchronized String flight(String words, String sid) {
		String[] slots = { find(FROM, words), find(TO, words), find(DATE, words) };
		int found = 0;
		for (String slot : slots) {
			found += slot.isEmpty() ? 0 : 1;
		}
		String code = found == 3 ? "0000" : found > 0 ? "0001" : "0003";
		String desc = found == 3 ? "识别成功且识别出所有槽值" : found > 0 ? "识别成功但未识别出所有槽值" : "未识别出结果";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><returncode>" + code + "</returncode><returndesc>"
				+ desc + "</returndesc><sessionid>" + (sid != null ? sid : "flight" + (++sessions))
				+ "</sessionid><begincity>" + slots[0] + "</begincity><endcity>" + slots[1]
				+ "</endcity><datetime>" + slots[2] + "</datetime></result>";
	}

	private static String find(Pattern p, String words) {
		Matcher m = p.matcher(words);
		return !m.find() ? "" : m.groupCount() > 0 ? m.group(1) : m.group();
	}

	private static int indexOf(byte body[], int from) {
		for (int i = Math.max(from, 0); i < body.length; i++) {
			if (body[i] == '\n') {
				return i;
			}
		}
		return -1;
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte out[] = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
