package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A reserved conference as its detail screen holds it.
 */
public class ConfInfoData implements Serializable {

    public String confId = "";
    public String confPass = "";
    public String reservationid = "";

    public String getConfId() {
        return confId;
    }

    public String getConfPass() {
        return confPass;
    }

    public String getReservationid() {
        return reservationid;
    }
}
