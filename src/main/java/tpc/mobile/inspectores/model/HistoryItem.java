package tpc.mobile.inspectores.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import tpc.mobile.inspectores.db.DBObject;

/**
 * Row stored through DBObject with a Long key.
 */
public class HistoryItem implements Serializable , DBObject<Long>  {

    private static final long serialVersionUID = 2051223138870941708L;

    /**
     * Possible values for state; state itself is a plain String and is not checked against these.
     */
    public static final String STATE_OK = "STATE_OK";
    public static final String STATE_STANDBY = "STATE_STANDBY";
    public static final String STATE_NOTICKETS = "STATE_NOTICKETS";

    /**
     * The JSON keys come from the Spanish server API: estado, matricula and creado map to state,
     * plate and created.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("estado")
    private String state;

    @SerializedName("matricula")
    private String plate;

    @SerializedName("creado")
    private Date created;

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @return the plate
     */
    public String getPlate() {
        return plate;
    }

    /**
     * @return the created
     */
    public Date getCreated() {
        return created;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @param plate the plate to set
     */
    public void setPlate(String plate) {
        this.plate = plate;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public String toString() {
        return "HistoryItem [id=" + id + ", state=" + state + ", plate="
                + plate + ", created=" + created + "]";
    }

}
