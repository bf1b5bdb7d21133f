/*
 * A throwable signalling a server failure, carrying the given message text.
 */
package net.brinevio.totemo.board;

/**
 * Server error wrapper.
 */
public final class ServerException extends Throwable {
  public ServerException(String message, int code, String url) {
    super(message);
  }
}
