// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongTeamItemJson {
    public Integer authMethod;
    public String name;
    public String planName;
    public Integer sosId;
    public String sosName;
    public String sosOwner;
    public String sosTeamPlan;
    public Long sosTeamTimeLeft;
    public Integer sosType;
    public Integer staId;
    public String staName;
    public String staOwner;
    public String staTeamPlan;
    public Long staTeamTimeLeft;
    public Integer staType;
    public Integer stbId;
    public String stbName;
    public String stbOwner;
    public String stbTeamPlan;
    public Long stbTeamTimeLeft;
    public Integer stbType;
    @SerializedName("default") public boolean default_;
    public Integer getAuthMethod() { return authMethod; }
    public String getName() { return name; }
    public String getPlanName() { return planName; }
    public Integer getSosId() { return sosId; }
    public String getSosName() { return sosName; }
    public String getSosOwner() { return sosOwner; }
    public String getSosTeamPlan() { return sosTeamPlan; }
    public Long getSosTeamTimeLeft() { return sosTeamTimeLeft; }
    public Integer getSosType() { return sosType; }
    public Integer getStaId() { return staId; }
    public String getStaName() { return staName; }
    public String getStaOwner() { return staOwner; }
    public String getStaTeamPlan() { return staTeamPlan; }
    public Long getStaTeamTimeLeft() { return staTeamTimeLeft; }
    public Integer getStaType() { return staType; }
    public Integer getStbId() { return stbId; }
    public String getStbName() { return stbName; }
    public String getStbOwner() { return stbOwner; }
    public String getStbTeamPlan() { return stbTeamPlan; }
    public Long getStbTeamTimeLeft() { return stbTeamTimeLeft; }
    public Integer getStbType() { return stbType; }
    public boolean isDefault() { return default_; }
}
