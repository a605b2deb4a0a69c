/*
 * Filename filter that accepts any name ending in "yla"; hasLegacyFiles uses it to test the source
 * directory for landscape files.
 */
package yo.host.ui.landscape;

import java.io.File;
import java.io.FilenameFilter;

class ExistenceFileFilter implements FilenameFilter {
    final LandscapeMigrationHelper helper;

    ExistenceFileFilter(LandscapeMigrationHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith("yla");
    }
}
