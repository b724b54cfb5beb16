/*
 * Plain ticket record filled from JSON by Jackson or Gson, with Spanish wire keys mapped to public
 * fields. Jackson skips unknown keys because of the class annotation, and Gson skips them by
 * default. Its Long id serves as the DBObject key for the ticket table.
 */
package tpc.mobile.inspectores.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import tpc.mobile.inspectores.db.DBObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticket implements Serializable, DBObject<Long> {

    private static final long serialVersionUID = 5549236778321346410L;

    @JsonProperty("id")
    @SerializedName("id")
    public Long id;

    @JsonProperty("estado")
    @SerializedName("estado")
    public String state;

    @JsonProperty("matricula")
    @SerializedName("matricula")
    public String plate;

    @JsonProperty("celular")
    @SerializedName("celular")
    public String phoneCell;

    @JsonProperty("creado")
    @SerializedName("creado")
    public Date created;

    @JsonProperty("inicio")
    @SerializedName("inicio")
    public Date init;

    @JsonProperty("fin")
    @SerializedName("fin")
    public Date end;
    
    @Override
    public String toString() {
        return "Ticket [id=" + id + ", state=" + state + ", plate=" + plate
                + ", phoneCell=" + phoneCell + ", created=" + created
                + ", init=" + init + ", end=" + end + "]";
    }

}
