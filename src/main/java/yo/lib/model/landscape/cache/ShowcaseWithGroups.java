/*
 * Combines a showcase row with its group rows and converts server data into group entities. The
 * DAO fills showcase from the embedded columns and groups from landscape_group rows whose
 * showcase_id equals the showcase id. The static helpers build GroupEntity objects from
 * ServerGroupInfo with a fresh LocalGroupInfo, and parse the showcase's version timestamp text
 * into epoch milliseconds.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;

public class ShowcaseWithGroups {
    private static final String LOG_TAG = "ShowcaseWithGroups";
    @Embedded
    public ShowcaseEntity showcase;

    @Relation(
            parentColumn = "id",
            entityColumn = "showcase_id",
            entity = GroupEntity.class
    )
    public List<GroupEntity> groups;

    public static List<GroupEntity> convertToGroupEntities(List<ServerGroupInfo> groups, long showcaseId) {
        List<GroupEntity> result = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            result.add(convertToGroupEntity(groups.get(i), showcaseId));
        }
        return result;
    }

    /**
     * Sets groupId from the server info's id and attaches the given showcaseId; the entity's own
     * id is not set here.
     */
    public static GroupEntity convertToGroupEntity(ServerGroupInfo freshInfo, long showcaseId) {
        GroupEntity entity = new GroupEntity();
        entity.groupId = freshInfo.id;
        entity.localInfo = new LocalGroupInfo();
        entity.showcaseId = showcaseId;
        entity.serverInfo = freshInfo;
        return entity;
    }


    /**
     * Returns 0 for null or empty text and also for text that fails to parse, so a caller cannot
     * tell a missing time from an invalid one.
     */
    public static long getTimeFromString(String timeAsString) {
        if (TextUtils.isEmpty(timeAsString)) {
            return 0;
        }
        // The pattern matches Z as a literal letter, so the zone is set to UTC explicitly and the
        // text is read as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("en"));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long result = 0;
        try {
            result = format.parse(timeAsString).getTime();
        } catch (ParseException pe) {
            // an unparsable timestamp counts as 0
        }
        return result;
    }

    public long getVersionUpdateTime() {
        return getTimeFromString(this.showcase.versionTimestamp);
    }

}
