/*
 * Kind 0 passes the target to v6_2.a; any other kind casts it to a material SearchView and calls
 * show() on it.
 */
package app.callbacks;

import com.google.android.material.search.SearchView;
import com.inmobi.media.v6_2;

public final class SearchShowTask implements Runnable {
  public final Object target;

  public final int kind;

  public SearchShowTask(Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        v6_2.a((v6_2) target);
        break;
      default:
        ((SearchView) target).show();
        break;
    }
  }
}
