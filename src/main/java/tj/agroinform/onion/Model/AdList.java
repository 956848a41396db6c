/*
 * Holds one ad as the server's ads JSON describes it. Gson fills each field from the key named in
 * its SerializedName annotation, and the getters only read the fields back. There are no setters
 * and no checks, so a key absent from the JSON leaves its field null, the Integer id included.
 */
package tj.agroinform.onion.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ad of the server's list; Gson fills the fields from the JSON keys.
 */
public class AdList {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("ad_img")
    @Expose
    private String adImg;
    /**
     * Both dates stay the raw strings of the JSON; nothing here parses or compares them.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("ad_link")
    @Expose
    private String adLink;
    @SerializedName("language")
    @Expose
    private String language;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdImg() {
        return adImg;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAdLink() {
        return adLink;
    }

    public String getLanguage() {
        return language;
    }
}
