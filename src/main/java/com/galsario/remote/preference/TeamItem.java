/*
 * Holds one team entry with three parallel slots, stb, sos and sta, each carrying an id, type,
 * name, owner, plan and time left, plus a display name, a default flag, a plan name and an auth
 * method. fromJson fills every field from a FulongTeamItemJson. The time-left getters turn raw
 * values into sentinels that hasTimeLeft reads, and TeamItemComparator orders entries by default
 * flag, then by hasTimeLeft, then by name.
 */
package com.galsario.remote.preference;

import com.galsario.fulong.json.FulongTeamItemJson;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public class TeamItem implements Serializable {
    private String name;
    private boolean defaultTeam;

    private Integer stbId;
    private Integer sosId;
    private Integer staId;
    private Integer stbType;
    private Integer sosType;
    private Integer staType;

    private String sosName;
    private String staName;
    private String stbName;
    private String stbOwner;
    private String sosOwner;
    private String staOwner;

    private String staTeamPlan;
    private String stbTeamPlan;
    private String sosTeamPlan;
    /**
     * Raw time left, possibly null; each is read only through its slot's getter, which applies the
     * sentinels.
     */
    private Long stbTimeLeft;
    private Long sosTimeLeft;
    private Long staTimeLeft;
    private String planName;
    /**
     * 0 or 1 once fromJson has run; 0 if never set.
     */
    private int authMethod;

    /**
     * itemJson must not be null, since it is dereferenced at once. The plan and time-left fields
     * have no setters and are assigned directly below.
     */
    public static TeamItem fromJson(FulongTeamItemJson itemJson) {
        TeamItem teamItem = new TeamItem();
        teamItem.setDefault(itemJson.isDefault());

        teamItem.setName(itemJson.getName());
        teamItem.setStbId(itemJson.getStbId());
        teamItem.setSosId(itemJson.getSosId());
        teamItem.setStaId(itemJson.getStaId());

        teamItem.setStbName(itemJson.getStbName());
        teamItem.setSosName(itemJson.getSosName());
        teamItem.setStaName(itemJson.getStaName());

        teamItem.setStbType(itemJson.getStbType());
        teamItem.setSosType(itemJson.getSosType());
        teamItem.setStaType(itemJson.getStaType());

        teamItem.setStbOwner(itemJson.getStbOwner());
        teamItem.setSosOwner(itemJson.getSosOwner());
        teamItem.setStaOwner(itemJson.getStaOwner());

        // A server auth method of 1 maps to 0; anything else, including none, maps to 1
        teamItem.setAuthMethod(itemJson.getAuthMethod() == null || itemJson.getAuthMethod() != 1 ? 1 : 0);

        teamItem.planName = itemJson.getPlanName();
        teamItem.staTeamPlan = itemJson.getStaTeamPlan();
        teamItem.stbTeamPlan = itemJson.getStbTeamPlan();
        teamItem.sosTeamPlan = itemJson.getSosTeamPlan();
        teamItem.stbTimeLeft = itemJson.getStbTeamTimeLeft();
        teamItem.sosTimeLeft = itemJson.getSosTeamTimeLeft();
        teamItem.staTimeLeft = itemJson.getStaTeamTimeLeft();

        return teamItem;
    }

    // -1 when there is no such team; Long.MAX_VALUE when the time left is not given
    public Long getStbTimeLeft() {
        // A slot exists only when its id is above zero. Example: stbId 5 with stbTimeLeft null
        // gives Long.MAX_VALUE, stbId 5 with 30 gives 30, and stbId 0 or null gives -1 whatever
        // the time left.
        return stbId != null && stbId > 0 ? (stbTimeLeft == null ? Long.MAX_VALUE : stbTimeLeft) : -1L;
    }

    public Integer getStbType() {
        return stbType;
    }

    public boolean isDefault() {
        return defaultTeam;
    }

    /**
     * Never unboxes null, as the getters always return a value. Example: stb id 3 with time 0, sos
     * id null and sta id 7 with no time give 0, -1 and Long.MAX_VALUE, so the result is true; a
     * present slot with time 0 or below counts as having none.
     */
    public boolean hasTimeLeft() {
        return getStbTimeLeft() > 0 || getSosTimeLeft() > 0 || getStaTimeLeft() > 0;
    }

    public void setAuthMethod(int authMethod) {
        this.authMethod = authMethod;
    }

    public void setDefault(boolean defaultTeam) {
        this.defaultTeam = defaultTeam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSosId(Integer sosId) {
        this.sosId = sosId;
    }

    public void setSosName(String sosName) {
        this.sosName = sosName;
    }

    public void setSosOwner(String sosOwner) {
        this.sosOwner = sosOwner;
    }

    public void setSosType(Integer sosType) {
        this.sosType = sosType;
    }

    public void setStaId(Integer staId) {
        this.staId = staId;
    }

    public void setStaName(String staName) {
        this.staName = staName;
    }

    public void setStaOwner(String staOwner) {
        this.staOwner = staOwner;
    }

    public void setStaType(Integer staType) {
        this.staType = staType;
    }

    public void setStbId(Integer stbId) {
        this.stbId = stbId;
    }

    public void setStbName(String stbName) {
        this.stbName = stbName;
    }

    public void setStbOwner(String stbOwner) {
        this.stbOwner = stbOwner;
    }

    public void setStbType(Integer stbType) {
        this.stbType = stbType;
    }

    public int getAuthMethod() {
        return authMethod;
    }

    public String getPlanName() {
        return planName;
    }

    public Integer getSosId() {
        return sosId;
    }

    public String getName() {
        return name;
    }

    public String getSosName() {
        return sosName;
    }

    public String getSosOwner() {
        return sosOwner;
    }

    public String getSosTeamPlan() {
        return sosTeamPlan;
    }

    /**
     * Same rule as getStbTimeLeft, keyed on sosId.
     */
    public Long getSosTimeLeft() {
        return sosId != null && sosId > 0 ? (sosTimeLeft == null ? Long.MAX_VALUE : sosTimeLeft) : -1L;
    }

    public Integer getSosType() {
        return sosType;
    }

    public Integer getStaId() {
        return staId;
    }

    public String getStaName() {
        return staName;
    }

    public String getStaOwner() {
        return staOwner;
    }

    public String getStaTeamPlan() {
        return staTeamPlan;
    }

    /**
     * Same rule as getStbTimeLeft, keyed on staId.
     */
    public Long getStaTimeLeft() {
        return staId != null && staId > 0 ? (staTimeLeft == null ? Long.MAX_VALUE : staTimeLeft) : -1L;
    }

    public Integer getStaType() {
        return staType;
    }

    public Integer getStbId() {
        return stbId;
    }

    public String getStbName() {
        return stbName;
    }

    public String getStbOwner() {
        return stbOwner;
    }

    public String getStbTeamPlan() {
        return stbTeamPlan;
    }

    /**
     * Defaults come before non-defaults whatever their time left: a default with no time left
     * sorts ahead of a non-default that has some. hasTimeLeft is recomputed on each call, up to
     * four times per comparison.
     */
    public static class TeamItemComparator implements Comparator<TeamItem> {

        @Override
        public int compare(TeamItem lhs, TeamItem rhs) {
            if (lhs.isDefault() && !rhs.isDefault()) {
                return -1;
            }

            if (!lhs.isDefault() && rhs.isDefault()) {
                return 1;
            }

            if (lhs.hasTimeLeft() && !rhs.hasTimeLeft()) {
                return -1;
            }

            if (!lhs.hasTimeLeft() && rhs.hasTimeLeft()) {
                return 1;
            }

            // Only reached when both default flags and both hasTimeLeft results match.
            return StringUtils.compare(lhs.name, rhs.name);
        }
    }
}
