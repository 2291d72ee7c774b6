// Stand-in for the analytics server: accepts uploads on this machine, keeps and prints them.
package com.cocos.analytics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers 200 to every POST and keeps its body; other methods get 405.
 */
public final class AnalyticsServer {

  private final HttpServer server;
  private final List<String> bodies = new CopyOnWriteArrayList<>();

  /**
   * Starts listening on the loopback interface; port 0 takes any free port (see getPort()).
   */
  public AnalyticsServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        exchange.sendResponseHeaders(405, -1);
        return;
      }
      String body;
      try (InputStream in = exchange.getRequestBody()) {
        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      bodies.add(body);
      System.out.println("POST " + exchange.getRequestURI() + " " + body);
      exchange.sendResponseHeaders(200, -1);
    } finally {
      exchange.close();
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public List<String> getBodies() {
    return new ArrayList<>(bodies);
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    AnalyticsServer s = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    System.out.println("analytics server on http://localhost:" + s.getPort() + "/upload");
  }
}
