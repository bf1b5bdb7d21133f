/*
 * Callbacks for a dialog's results: done, navigation with a Bundle of values, server errors and
 * game failures.
 */
package net.brinevio.totemo.board;

import android.os.Bundle;

public abstract interface DialogListener {
  public abstract void onDone();

  public abstract void onNavigate(Bundle values);

  public abstract void onError(ServerException error);

  public abstract void onFailure(GameException error);
}
