/*
 * Stand-in for the model server's tokenize endpoint and for the local bpetk tokenizer, which
 * can't be had here. It splits each word at a change from lower case or digit to upper case, and
 * after underscores (getName -> get, Name; max_size -> max_, size).
 *
 * java stubs/Tokenizer.java 8787   serves POST /tokenize with the form fields ext and data (words
 *                                  separated by spaces) and answers {"data": [[sub-tokens], ...]}
 * java stubs/Tokenizer.java        reads lines "key:word word ..." from standard input and writes
 *                                  "key:" with each word's sub-tokens joined by spaces, the words
 *                                  joined by commas (run by stubs/bpe/bpetk)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tokenizer {

    static List<String> split(String word) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 1; i < word.length(); i++) {
            char prev = word.charAt(i - 1);
            char c = word.charAt(i);
            if (prev == '_' || (Character.isLowerCase(prev) || Character.isDigit(prev)) && Character.isUpperCase(c)) {
                parts.add(word.substring(start, i));
                start = i;
            }
        }
        parts.add(word.substring(start));
        return parts;
    }

    static List<String> words(String data) {
        List<String> words = new ArrayList<>();
        for (String w : data.trim().split(" +")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                int sep = line.indexOf(':');
                List<String> rows = new ArrayList<>();
                for (String w : words(line.substring(sep + 1))) {
                    rows.add(String.join(" ", split(w)));
                }
                System.out.println(line.substring(0, sep + 1) + String.join(",", rows));
                System.out.flush();
            }
            return;
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/tokenize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String data = form(body).getOrDefault("data", "");
                List<String> rows = new ArrayList<>();
                for (String w : words(data)) {
                    List<String> quoted = new ArrayList<>();
                    for (String part : split(w)) {
                        quoted.add(quote(part));
                    }
                    rows.add("[" + String.join(", ", quoted) + "]");
                }
                byte[] answer = ("{\"data\": [" + String.join(", ", rows) + "]}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        System.out.println("tokenize stand-in listening on http://localhost:" + port + "/tokenize");
    }
}
