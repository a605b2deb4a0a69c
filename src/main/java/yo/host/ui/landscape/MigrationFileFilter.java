/*
 * Filename filter that migrate uses; it accepts names ending in "yla", the same rule as
 * ExistenceFileFilter.
 */
package yo.host.ui.landscape;

import java.io.File;
import java.io.FilenameFilter;

class MigrationFileFilter implements FilenameFilter {
    final LandscapeMigrationHelper helper;

    MigrationFileFilter(LandscapeMigrationHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith("yla");
    }
}
