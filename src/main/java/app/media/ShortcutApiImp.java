/*
 * Creates, finds and updates pinned launcher shortcuts for the Dart side through
 * ShortcutManagerCompat. createOrUpdateShortcut and hasShortcut both go through findPinned, which
 * scans the pinned list for an id. Because of this they agree on which shortcuts exist.
 */
package app.media;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.Collections;

/**
 * One pinned home-screen shortcut per id; it opens MainActivity with the shortcut's action.
 */
public class ShortcutApiImp implements ShortcutPigeon.ShortcutApi {
  /**
   * Used with setClassName, so the shortcut's intent goes to this activity in this package,
   * whatever action it carries.
   */
  private static final String MAIN_ACTIVITY = "com.dravovio.app.ui.MainActivity";

  private final Context context;

  public ShortcutApiImp(Context context) {
    this.context = context;
  }

  @Override
  public void createOrUpdateShortcut(
      @NonNull ShortcutPigeon.ShortcutInfo shortcutInfo, ShortcutPigeon.Result<Boolean> result) {
    ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutInfo.getId())
        .setShortLabel(shortcutInfo.getName())
        .setIntent(new Intent(shortcutInfo.getAction()).setClassName(context, MAIN_ACTIVITY))
        .build();
    // An existing pinned shortcut is updated in place; otherwise the launcher is asked to pin it.
    boolean done = findPinned(shortcutInfo.getId()) != null
        ? ShortcutManagerCompat.updateShortcuts(context, Collections.singletonList(shortcut))
        : ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    // done is whatever the chosen call returned. For a new shortcut, true means the pin request
    // was sent to the launcher, not that the user has pinned it.
    result.success(done);
  }

  @NonNull
  @Override
  public Boolean hasShortcut(@NonNull String id, @NonNull String name, @NonNull String action) {
    ShortcutInfoCompat shortcut = findPinned(id);
    // All three must match: a shortcut pinned under this id but with another label or action
    // counts as absent. contentEquals is used because the label is a CharSequence.
    return shortcut != null
        && name.contentEquals(shortcut.getShortLabel())
        && action.equals(shortcut.getIntent().getAction());
  }

  @NonNull
  @Override
  public Boolean isRequestPinShortcutSupported() {
    return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
  }

  /**
   * Linear scan of the pinned shortcuts only; returns null when none has this id.
   */
  private ShortcutInfoCompat findPinned(String id) {
    for (ShortcutInfoCompat shortcut
        : ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
      if (shortcut.getId().equals(id)) {
        return shortcut;
      }
    }
    return null;
  }
}
