package app.crypto;

/**
 * Background pack jobs, selected by kind: 0 downloads and installs a pack the app asked for on its
 * own (tryScheduleDownload), 1 deletes the files of a pack (deletePack).
 */
public final class EditCosts implements Runnable {
    public final PackManager packs;
    public final String id;
    public final int kind;

    public EditCosts(PackManager packs, String id, int kind) {
        this.packs = packs;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            packs.deleteInstalledFiles(id);
            return;
        }
        try {
            // A manifest up to an hour old is good enough for an automatic download.
            packs.refresh(3600000L);
            UpdateManifest manifest;
            synchronized (packs.lock) {
                manifest = (UpdateManifest) packs.installedPacks.get(id);
            }
            UpdateManifest installed = (UpdateManifest) packs.installed.get(id);
            if (manifest != null && (installed == null || UpdateUtils.isNewerVersion(manifest.version, installed.version))) {
                packs.installPack(manifest);
            }
        } catch (Exception e) {
            packs.markFailed(id, e);
        } finally {
            synchronized (packs.lock) {
                packs.activeIds.remove(id);
            }
        }
    }
}
