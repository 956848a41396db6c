/*
 * Holds the Gson-mapped body of the ads response: an app id, a list of ads and a creation date,
 * each bound to the serialized name shown. Fields stay null when the JSON omits them, and setters
 * simply overwrite them.
 */
package tj.agroinform.onion.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ad {

    @SerializedName("app_id")
    @Expose
    private Integer appId;
    @SerializedName("ads")
    @Expose
    private List<AdList> ads = null;
    @SerializedName("created_date")
    @Expose
    private String createdDate = null;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public List<AdList> getAds() {
        return ads;
    }

    public void setAds(List<AdList> ads) {
        this.ads = ads;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
