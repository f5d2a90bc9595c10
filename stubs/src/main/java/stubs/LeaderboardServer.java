/*
 * Stand-in for the online leaderboard server of the balloon game (001, LEADERBOARD_URL). It keeps
 * the submitted scores in memory. GET /?name=N&score=S stores a score and answers "YES" when it is
 * on the top-10 list, else "NO"; a plain GET answers the list, one "name score" line each, best
 * first. Start: java -cp target/games-suite-stubs.jar stubs.LeaderboardServer 8642
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LeaderboardServer {

    private static final int TOP = 10;

    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();
    private HttpServer server;

    public LeaderboardServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = null;
        int score = 0;
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (key.equals("name")) {
                    name = value;
                } else if (key.equals("score")) {
                    score = Integer.parseInt(value.trim());
                }
            }
        }
        StringBuilder answer = new StringBuilder();
        if (name != null) {
            int row = 0;
            while (row < scores.size() && scores.get(row) >= score) {
                row++;
            }
            names.add(row, name);
            scores.add(row, score);
            answer.append(row < TOP ? "YES" : "NO");
        } else {
            for (int i = 0; i < Math.min(TOP, names.size()); i++) {
                answer.append(names.get(i)).append(' ').append(scores.get(i)).append('\n');
            }
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new LeaderboardServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("leaderboard stand-in listening on http://localhost:" + (args.length > 0 ? args[0] : "8642") + "/");
    }
}
