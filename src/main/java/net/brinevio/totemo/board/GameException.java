/*
 * Checked throwable that carries only a message; DialogListener.onFailure receives it.
 */
package net.brinevio.totemo.board;

public final class GameException extends Throwable
{
   public GameException(String message)
   {
      super(message);
   }
}
