/*
 * Holds three optional team ids, read by Gson under snake_case keys, converted to and from a
 * comma-separated string in stb, sos, sta order, and compared by value over all three.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

public class TeamIds implements Serializable {
    @SerializedName("stb_team_id")
    public Integer stbTeamId;
    @SerializedName("sos_team_id")
    public Integer sosTeamId;
    @SerializedName("sta_team_id")
    public Integer staTeamId;

    /**
     * Needs at least three comma-separated fields, else null; String.split drops trailing empty
     * fields, so "1,2," gives two and returns null. An empty field becomes null, so "1,,3" gives
     * 1, null, 3. A non-number stops parsing at that field and keeps the object, so "1,x,3" gives
     * 1, null, null.
     */
    public static TeamIds parse(String teamIds) {
        if (StringUtils.isEmpty(teamIds) || !teamIds.contains(",") || teamIds.split(",").length < 3) {
            return null;
        }

        TeamIds ids = new TeamIds();
        try {
            String[] elms = teamIds.split(",");
            ids.stbTeamId = StringUtils.isEmpty(elms[0]) ? null : Integer.valueOf(elms[0]);
            ids.sosTeamId = StringUtils.isEmpty(elms[1]) ? null : Integer.valueOf(elms[1]);
            ids.staTeamId = StringUtils.isEmpty(elms[2]) ? null : Integer.valueOf(elms[2]);
        } catch (Exception e) {
        }
        return ids;
    }

    public boolean hasAnyTeamId() {
        return stbTeamId != null || sosTeamId != null || staTeamId != null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof TeamIds)) {
            return false;
        }

        TeamIds ids = (TeamIds) o;
        return Objects.equals(stbTeamId, ids.stbTeamId) && Objects.equals(sosTeamId, ids.sosTeamId)
                && Objects.equals(staTeamId, ids.staTeamId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stbTeamId, sosTeamId, staTeamId);
    }

    @NonNull
    @Override
    public String toString() {
        // Writes a single space for each null field, in the same order parse reads.
        return ((stbTeamId == null) ? " " : stbTeamId.toString()) + "," + ((sosTeamId == null) ? " " : sosTeamId.toString()) + ","
                + ((staTeamId == null) ? " " : staTeamId.toString());
    }
}
