/*
 * Runs HttpProxy requests against a local JDK HTTP server. It checks that the engine is called
 * back with the request id and the body, or with the error text when the connection fails.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.*;

import com.evvofen.Started;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HttpProxyTest extends Started {
  @Test
  public void getAndPostReachTheServerAndTheEngineGetsTheBody() throws Exception {
    start(true);
    List<String> got = new ArrayList<>();
    // Port 0 lets the system pick a free port, which is read back to build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      x.getRequestBody().transferTo(body);
      // Records the method, the URI with its query and the request body, so the final assertion
      // can tell GET from POST.
      got.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + body);
      byte[] out = "a\nb".getBytes();
      x.sendResponseHeaders(200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p";
    HttpProxy.makeRequest(url, 0, "q=1", 7);
    // The server replies a\nb, but the callback is expected with ab, without the line break.
    awaitEngine("HttpProxy.onResponce(7, ab)");
    HttpProxy.makeRequest(url, 1, "x=2", 8);
    awaitEngine("HttpProxy.onResponce(8, ab)");
    server.stop(0);
    // Method 0 puts the parameters in the query with an empty body; method 1 sends them as the
    // POST body.
    assertEquals(List.of("GET /p?q=1 ", "POST /p x=2"), got);
  }

  @Test
  public void closedPortGivesTheError() throws Exception {
    start(true);
    ServerSocket socket = new ServerSocket(0);
    // Closing the socket leaves a port with nothing listening, so the connect is refused.
    socket.close();
    HttpProxy.makeRequest("http://127.0.0.1:" + socket.getLocalPort() + "/", 0, "", 9);
    awaitEngine("HttpProxy.onError(9, java.net.ConnectException: Connection refused)");
  }
}
