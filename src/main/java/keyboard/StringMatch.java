package keyboard;

import app.crypto.PackManager;
import app.crypto.UpdateManifest;

/**
 * Pack download the user asked for: fetches a fresh manifest and installs the listed version of
 * id. reinstall also installs when that version is already in place (repairing its files).
 * onFinished runs at the end whatever happened.
 */
public final class StringMatch implements Runnable {
    public final boolean reinstall;
    public final String id;
    public final PackManager packs;
    public final C.a_2 onFinished;

    public StringMatch(boolean reinstall, String id, PackManager packs, C.a_2 onFinished) {
        this.reinstall = reinstall;
        this.id = id;
        this.packs = packs;
        this.onFinished = onFinished;
    }

    @Override
    public final void run() {
        try {
            packs.refresh(0L);
            UpdateManifest manifest;
            synchronized (packs.lock) {
                manifest = (UpdateManifest) packs.installedPacks.get(id);
            }
            UpdateManifest installed = (UpdateManifest) packs.installed.get(id);
            // Without a manifest entry the pack state already tells why (no manifest, or not listed).
            if (manifest != null && (reinstall || installed == null || !installed.version.equals(manifest.version))) {
                packs.installPack(manifest);
            }
        } catch (Exception e) {
            packs.markFailed(id, e);
        } finally {
            synchronized (packs.lock) {
                packs.activeIds.remove(id);
            }
            onFinished.invoke();
        }
    }
}
